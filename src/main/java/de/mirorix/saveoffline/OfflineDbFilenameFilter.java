package de.mirorix.saveoffline;

import java.io.File;
import java.io.FilenameFilter;

/**
 * The Class OfflineDbFilenameFilter. Filters all existing offline databases.
 */
class OfflineDbFilenameFilter implements FilenameFilter {
    final OfflineEntryManager manager;

    /**
     * Instantiates a new offline db filename filter.
     */
    OfflineDbFilenameFilter(OfflineEntryManager manager) {
        this.manager = manager;
    }

    @Override
    public boolean accept(File file, String name) {
        // Matches any name beginning with offline.sqlite, so suffixed files such as
        // offline.sqlite-journal pass too.
        return name.startsWith("offline.sqlite");
    }
}
