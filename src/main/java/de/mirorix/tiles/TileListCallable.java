/*
 * Wraps a tile-list refresh as a Computation. compute passes the job on to fetchTileList, which
 * ignores it and returns the cache's refreshTileList result for the name fixed at construction.
 */
package de.mirorix.tiles;

/**
 * TileList callable
 */

class TileListCallable implements com.drasator.common.Computation {

    final TileListCache cache;
    final String name;

    TileListCallable(TileListCache cache, String name) {
        this.cache = cache;
        this.name = name;
    }

    @Override
    public Object compute(com.drasator.common.AsyncJob job) {
        return fetchTileList(job);
    }

    public String fetchTileList(com.drasator.common.AsyncJob<Void, Void, String> asyncCurrentTileList) {
        return cache.refreshTileList(name);
    }
}
