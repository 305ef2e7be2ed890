/*
 * Packages one download as a Runnable: run passes the stored name and URL to the cache's
 * downloadTileList and does nothing else.
 */
package de.mirorix.tiles;

/**
 * TileList load runnable
 */

class TileListLoadRunnable implements Runnable {

    final TileListCache cache;
    final String name;
    final String url;

    TileListLoadRunnable(TileListCache cache, String name, String url) {
        this.cache = cache;
        this.name = name;
        this.url = url;
    }

    public void run() {
        cache.downloadTileList(name, url);
    }
}
