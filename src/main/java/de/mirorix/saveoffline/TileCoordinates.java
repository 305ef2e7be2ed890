package de.mirorix.saveoffline;

public class TileCoordinates {

    /**
     * Get XY tile coordinates from LatLng and zoom.
     *
     * @param lat
     *            the latitude
     * @param lon
     *            the longitude
     * @param zoom
     *            the zoom level
     * @return a tile key
     */
    public static TileKey fromLatLon(double lat, double lon, int zoom) {
        // Web Mercator tile indices. Example: lat=0, lon=0, zoom=1 gives x=1, y=1.
        int x = (int) Math.floor((lon + 180) / 360 * (1 << zoom));
        int y = (int) Math.floor((1 - Math.log(Math.tan(lat * Math.PI / 180) + 1 / Math.cos(lat * Math.PI / 180))
                / Math.PI)
                / 2 * (1 << zoom));
        // The returned key carries no layer.
        return new TileKey(x, y, zoom, null);
    }

    /**
     * Shifts x and y by the same amount, which moves diagonally at the same zoom.
     */
    public static TileKey offsetTile(TileKey key, int offset) {
        return new TileKey(key.tileX + offset, key.tileY + offset, key.zoom, key.layer);
    }
}
