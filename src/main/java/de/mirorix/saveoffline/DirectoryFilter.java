/*
 * File filter that accepts only directories, so the chooser lists subfolders and never plain
 * files.
 */
package de.mirorix.saveoffline;

import java.io.File;
import java.io.FileFilter;

class DirectoryFilter implements FileFilter {

    final DirectoryChooserFragment dialog;

    DirectoryFilter(DirectoryChooserFragment owner) {
        dialog = owner;
    }

    @Override
    public boolean accept(File object) {
        return object.isDirectory();
    }
}
