// Stand-in for Google Play services maps (com.google.android.gms.maps.model.TileProvider), written from the app's callers.
package com.google.android.gms.maps.model;

/** Supplies tile images; the map calls getTile off the main thread. */
public interface TileProvider {
    /** Returned when there is no tile at a coordinate and none will ever be. */
    Tile NO_TILE = new Tile(-1, -1, null);

    /** The tile at (x, y, zoom), NO_TILE if none exists, or null if it is not available now. */
    Tile getTile(int x, int y, int zoom);
}
