/*
 * Callback receiving the absolute path of the directory the user confirmed.
 */
package de.mirorix.saveoffline;

public interface DirectorySelectionListener {

    public void onDirectorySelected(String dir);
}
