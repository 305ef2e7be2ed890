/*
 * Callback given the tag of a tab after TabsActivity attaches its fragment on selection.
 */
package de.mirorix.ui;

public interface TabSelectionListener {
    void onTabChanged(String tag);
}
