package de.mirorix.tiles;

/**
 * TileList callable
 */

class TileListCallable implements com.d.a.g {

    final TileListCache cache;
    final String name;

    TileListCallable(TileListCache cache, String name) {
        this.cache = cache;
        this.name = name;
    }

    @Override
    public Object a(com.d.a.j job) {
        return fetchTileList(job);
    }

    /**
     * The job argument is ignored; the result is whatever the cache's refresh returns for this
     * name.
     */
    public String fetchTileList(com.d.a.j<Void, Void, String> asyncCurrentTileList) {
        return cache.refreshTileList(name);
    }
}
