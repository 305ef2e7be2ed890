package de.mirorix.application;

import java.io.File;

/**
 * Makes sure a directory exists before the app stores files in it.
 */
final class DirectoryUtils {

    private DirectoryUtils() {
    }

    /**
     * Creates the directory with its parents when it is missing. Returns it when it exists
     * afterwards, or null when it is null or could not be created.
     */
    static File ensureDirectory(File directory) {
        if (directory == null) {
            return null;
        }
        if (!directory.isDirectory() && !directory.mkdirs() && !directory.isDirectory()) {
            return null;
        }
        return directory;
    }
}
