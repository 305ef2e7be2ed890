/*
 * Orders files by last-modified time, oldest first, so a sort with it puts the newest file last.
 * TileListCache.loadTileList relies on this to keep only the newest tile list file and delete the
 * rest.
 */
package de.mirorix.tiles;

import android.annotation.SuppressLint;
import android.os.Build;

import java.io.File;
import java.util.Comparator;

class FileModifiedComparator implements Comparator {
    final TileListCache cache;

    FileModifiedComparator(final TileListCache cache) {
        this.cache = cache;
    }

    @SuppressLint("NewApi")
    public int compareModified(final File f1, final File f2) {
        final int result;
        // Long.compare exists only from API level 19, so older devices compare boxed Longs
        // instead, which gives the same sign.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            result = Long.compare(f1.lastModified(), f2.lastModified());
        } else {
            result = Long.valueOf(f1.lastModified()).compareTo(Long.valueOf(f2.lastModified()));
        }
        return result;
    }

    @Override
    @SuppressLint("NewApi")
    public int compare(Object o1, Object o2) {
        return compareModified((File) o1, (File) o2);
    }
}
