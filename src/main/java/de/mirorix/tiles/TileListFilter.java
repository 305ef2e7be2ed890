/*
 * Accepts file names that start with a given prefix, so TileListCache finds a tile list's files
 * whatever ETag suffix they carry.
 */
package de.mirorix.tiles;

import java.io.File;
import java.io.FilenameFilter;

class TileListFilter implements FilenameFilter {
    final TileListCache cache;
    final String fileName;

    TileListFilter(final TileListCache cache, final String fileName) {
        this.cache = cache;
        this.fileName = fileName;
    }

    @Override
    public boolean accept(final File dir, final String name) {
        return name.startsWith(fileName);
    }
}
