package de.mirorix.saveoffline;

import de.mirorix.maps.MapLayer;

/**
 * Identifies one map tile by x, y, zoom and layer; the use count takes no part in equality or
 * hashing.
 */
public class TileKey {

    public final int tileX;
    public final int tileY;
    public final int zoom;
    public final MapLayer layer;
    private int useCount;

    /**
     * @param tileX
     *            the tile's x-index
     * @param tileY
     *            the tile's y-index
     * @param zoom
     *            the zoom level
     * @param layer
     *            the map layer for the tile
     */
    public TileKey(int tileX, int tileY, int zoom, MapLayer layer) {
        this.tileX = tileX;
        this.tileY = tileY;
        this.zoom = zoom;
        this.layer = layer;
        this.useCount = 0;
    }

    public void incrementUseCount() {
        useCount++;
    }

    public int getUseCount() {
        return useCount;
    }

    @Override
    public boolean equals(Object o) {
        boolean result = super.equals(o);
        // Layers are compared with ==; for any other type the result falls back to identity.
        if (o != null && o instanceof TileKey) {
            TileKey other = (TileKey) o;
            result = other.tileX == tileX && other.tileY == tileY && other.zoom == zoom && other.layer == layer;
        }
        return result;
    }

    /**
     * Keeps only the low 13 bits of x and y and ignores the layer. Example: x=3, y=5, zoom=10
     * gives 1572864 + 320 + 10 = 1573194.
     */
    @Override
    public int hashCode() {
        // Bits layout: 0-5 zoom level, 6-18 y coordinate, 19-31 x coordinate
        return ((tileX << 19) & 0xFFF80000) | ((tileY << 6) & 0x0007FFC0) | zoom;
    }

    @Override
    public String toString() {
        return "z=" + zoom + " x=" + tileX + " y=" + tileY + " layer=" + (layer == null ? null : layer.name());
    }
}
