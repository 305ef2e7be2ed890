// Stand-in for Google Play services maps (com.google.android.gms.maps.model.TileOverlay), written from the app's callers.
package com.google.android.gms.maps.model;

import java.util.HashMap;
import java.util.Map;

/**
 * A tile layer on the stand-in map. Tiles it has fetched from its provider are cached by
 * "zoom/x/y" until clearTileCache or remove.
 */
public final class TileOverlay {
    private final transient MapObjectHost host; // transient: the app writes its overlays with Gson (AvalancheReportMapLayer)
    private final String id;
    private final TileProvider tileProvider;
    private float zIndex;
    private boolean visible;
    private boolean removed;
    private final Map<String, Tile> cache = new HashMap<String, Tile>();

    public TileOverlay(MapObjectHost host, String id, TileOverlayOptions options) {
        this.host = host;
        this.id = id;
        this.tileProvider = options.getTileProvider();
        this.zIndex = options.getZIndex();
        this.visible = options.isVisible();
    }

    public String getId() {
        return id;
    }

    public TileProvider getTileProvider() {
        return tileProvider;
    }

    public float getZIndex() {
        return zIndex;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * The tile at (x, y, zoom) from the cache or else from the provider (call off the main thread).
     * Returns null when the provider has none now; NO_TILE answers are cached like tiles.
     */
    public Tile fetchTile(int x, int y, int zoom) {
        String key = zoom + "/" + x + "/" + y;
        synchronized (cache) {
            if (cache.containsKey(key)) {
                return cache.get(key);
            }
        }
        if (removed || tileProvider == null) {
            return null;
        }
        Tile tile = tileProvider.getTile(x, y, zoom);
        if (tile != null) {
            synchronized (cache) {
                cache.put(key, tile);
            }
        }
        return tile;
    }

    public void clearTileCache() {
        synchronized (cache) {
            cache.clear();
        }
    }

    public void remove() {
        if (!removed) {
            removed = true;
            clearTileCache();
            host.onRemoved(this);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TileOverlay && id.equals(((TileOverlay) o).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
