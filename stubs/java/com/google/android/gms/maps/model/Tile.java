// Stand-in for Google Play services maps (com.google.android.gms.maps.model.Tile), written from the app's callers.
package com.google.android.gms.maps.model;

/** One tile image (encoded PNG/JPEG bytes) of the given pixel size. */
public final class Tile {
    public final int width;
    public final int height;
    public final byte[] data;

    public Tile(int width, int height, byte[] data) {
        this.width = width;
        this.height = height;
        this.data = data;
    }
}
