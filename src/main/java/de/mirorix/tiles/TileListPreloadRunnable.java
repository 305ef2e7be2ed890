/*
 * Runs the cache's refreshTileList for the stored name on whatever thread executes it, and
 * discards the returned value.
 */
package de.mirorix.tiles;

/**
 * TileList preload runnable
 */

class TileListPreloadRunnable implements Runnable {

    final TileListCache cache;
    final String name;

    TileListPreloadRunnable(TileListCache cache, String name) {
        this.cache = cache;
        this.name = name;
    }

    public void run() {
        cache.refreshTileList(name);
    }
}
