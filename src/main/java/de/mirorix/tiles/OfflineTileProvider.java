/*
 * Decides for each tile whether this layer may show it, then serves it from the local SQLite tile
 * store. When the store lacks the tile and offline mode is off, it is fetched from the layer's URL
 * template instead. canServeTile checks, in order, the layer's zoom range, include and exclude
 * tile lists from the shared TileListCache, and include and exclude polygons tested at the tile
 * center. reopen registers the layer name as a caller on whichever database the compat-mode
 * preference selects, and close unregisters it from that same database, so the two are meant to be
 * paired. The filter setters only assign fields, and every later canServeTile call reads them.
 */
package de.mirorix.tiles;

import android.database.sqlite.SQLiteDatabase;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

import de.mirorix.application.Services;
import de.mirorix.maps.PolygonE6;
import de.mirorix.maps.IntRange;
import de.mirorix.maps.MapLayer;
import de.mirorix.saveoffline.OfflineDatabase;
import de.mirorix.saveoffline.OfflineTileDatabase;
import de.mirorix.saveoffline.TileStore;
import de.mirorix.util.DebugLog;

import java.io.Closeable;

public final class OfflineTileProvider implements TileProvider, Closeable {
    private final MapLayer layer;
    private TileProvider fallbackProvider;
    private String[] includeTileLists;
    private String[] excludeTileLists;
    private PolygonE6[] includeRegions;
    private PolygonE6[] excludeRegions;
    /**
     * Captured at construction and at each reopen, so close releases the same database the caller
     * was added to even if the preference has changed since.
     */
    private boolean useOfflineDatabase;
    private TileListCache tileListCache;
    /**
     * Zoom levels at which excludeTileLists apply; it must be non-null whenever excludeTileLists
     * is, because canServeTile calls contains on it.
     */
    private IntRange excludeListZoom;
    /**
     * Zoom levels at which excludeRegions apply; like excludeListZoom, it must be set whenever the
     * regions are.
     */
    private IntRange excludeZoom;

    public OfflineTileProvider(final MapLayer layer, final TileListCache tileListCache) {
        this.layer = layer;
        this.fallbackProvider = new UrlTileProvider(layer.getUrl());
        this.tileListCache = tileListCache;
        // The flag is read here, but no caller is added to either database; that happens only in
        // reopen.
        this.useOfflineDatabase = Services.getOfflineStoragePreferences().isUseCompatMode();
    }

    /**
     * Returns the LatLng with latitude and longitude of the center of the tile.<br>
     * <i>This is an okay approximation to pick a polygon for a complete tile</i>
     */
    private LatLng tileToLatLng(final int pX, final int pY, final int pZ) {
        // Inverse Web Mercator for the tile's center: with n tiles per axis, x+0.5 maps linearly
        // to longitude and y+0.5 maps through atan(sinh) to latitude. For z=0 and x=y=0: n=1,
        // longitude 0.5*360-180=0, the y term is π, and latitude is atan(sinh(0))=0, the center of
        // the world.
        final double n = Math.pow(2.0d, pZ);
        final double x = (((pX + 0.5d) / n) * 360.0d) - 180.0d;
        final double y = (2.0 * Math.PI * (pY + 0.5d)) / n;
        final double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI - y)));
        return new LatLng(lat, x);
    }

    /**
     * Reopen a closed instance.
     */
    public void reopen() {
        try {
            // Releasing first keeps a single caller for this provider when reopen is called on an
            // instance that is already open.
            close();

            // Re-read so that a changed compat-mode preference selects the other database from now
            // on.
            this.useOfflineDatabase = Services.getOfflineStoragePreferences().isUseCompatMode();

            if (useOfflineDatabase) {
                OfflineTileDatabase.openDatabase().addCaller(layer.name());
            } else {
                OfflineDatabase.openDatabase().addCaller(layer.name());
            }
        } catch (Exception ex) {
            // Failures are only logged; getTile still checks whether the database is open and
            // otherwise falls back.
            DebugLog.error(getClass(), "Database doesn't exist or can't be opened");
        }
    }

    public void setIncludeRegions(final PolygonE6[] includeRegions) {
        this.includeRegions = includeRegions;
    }

    public void setExcludeRegions(final PolygonE6[] excludeRegions, final IntRange excludeZoom) {
        this.excludeRegions = excludeRegions;
        this.excludeZoom = excludeZoom;
    }

    public void setIncludeTileLists(final String[] includeTileLists) {
        this.includeTileLists = includeTileLists;
    }

    public void setExcludeTileLists(final String[] excludeTileLists, final IntRange excludeListZoom) {
        this.excludeTileLists = excludeTileLists;
        this.excludeListZoom = excludeListZoom;
    }

    public boolean canServeTile(final int x, final int y, final int zoom) {
        final boolean result;
        // A zoom outside the layer's range is refused before any list or region is consulted.
        if (!layer.getZoomRange().contains(zoom)) {
            result = false;
        } else {
            if (tileListCache != null) {
                // Include lists decide on their own: a tile found in any listed main index is
                // served, otherwise it is refused without looking at regions. Null ids are
                // skipped.
                if (includeTileLists != null) {
                    for (final String tileListId : includeTileLists) {
                        if (tileListId != null) {
                            final TileIndexPair tileList;

                            // get may call create, which reads and parses a file; locking on the
                            // cache serializes this with the other lookups in this class.
                            synchronized (tileListCache) {
                                tileList = tileListCache.get(tileListId);
                            }

                            if (tileList.getZoomIndex().containsTile(x, y, zoom)) {
                                return true;
                            }
                        }
                    }
                    return false;
                }

                // An exclude list hides a tile only if the tile is in the list's main index and
                // not in its transparent index, so transparent tiles stay visible.
                if (excludeTileLists != null && excludeListZoom.contains(zoom)) {
                    for (final String tileListId : excludeTileLists) {
                        if (tileListId != null) {
                            final TileIndexPair entry;

                            synchronized (tileListCache) {
                                entry = tileListCache.get(tileListId);
                            }

                            if (entry.getZoomIndex().containsTile(x, y, zoom) &&
                                    !entry.getTransparentIndex().containsTile(x, y, zoom)) {
                                return false;
                            }
                        }
                    }
                }
            }

            // Include polygons work like include lists: a tile whose center lies in any polygon is
            // served, otherwise it is refused and exclude regions are skipped.
            if (includeRegions != null && includeRegions.length > 0) {
                for (PolygonE6 poly : includeRegions) {
                    if (poly.containsPoint(tileToLatLng(x, y, zoom))) {
                        return true;
                    }
                }
                return false;
            }

            // Exclude polygons only count inside excludeZoom; outside it they are ignored.
            if (excludeRegions != null && excludeRegions.length > 0 && excludeZoom.contains(zoom)) {
                for (PolygonE6 poly : excludeRegions) {
                    if (poly.containsPoint(tileToLatLng(x, y, zoom))) {
                        return false;
                    }
                }
            }
            // No rule refused the tile, so it is allowed.
            result = true;
        }
        return result;
    }

    public int getMaxZoom() {
        // TileOverlayCreator uses this as the overlay z-index; it returns the layer's group index,
        // not a zoom level.
        return layer.getGroupIndex();
    }

    public boolean isTransparentTile(final int x, final int y, final int zoom) {
        // Only include lists carry transparency here; with none set, every tile counts as not
        // transparent.
        if (tileListCache != null && this.includeTileLists != null) {
            for (final String tileListId : this.includeTileLists) {
                if (tileListId != null) {
                    final TileIndex transparentTile;

                    synchronized (tileListCache) {
                        transparentTile = tileListCache.get(tileListId).getTransparentIndex();
                    }

                    if (transparentTile.containsTile(x, y, zoom)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void close() {
        // Uses the stored flag rather than the current preference, so the caller is removed from
        // the database it was added to.
        if (this.useOfflineDatabase) {
            OfflineTileDatabase.openDatabase().removeCaller(layer.name());
        } else {
            OfflineDatabase.openDatabase().removeCaller(layer.name());
        }
    }

    @Override
    public Tile getTile(final int x, final int y, final int zoom) {
        final Tile tile;
        if (!canServeTile(x, y, zoom)) {
            tile = NO_TILE;
        } else {
            final SQLiteDatabase db;

            if (useOfflineDatabase) {
                db = OfflineTileDatabase.openDatabase().getDatabase();
            } else {
                db = OfflineDatabase.openDatabase().getDatabase();
            }

            // A missing or closed database is handled like a missing tile: NO_TILE in offline
            // mode, otherwise a URL fetch.
            if (db != null && db.isOpen()) {
                final TileStore tileStore = new TileStore(db);

                final byte[] tileData = tileStore.loadTile(x, y, zoom, layer);
                if (tileData != null) {
                    // Stored bytes are wrapped as a 256 by 256 pixel tile.
                    tile = new Tile(256, 256, tileData);
                } else {
                    if (Services.getViewPreferences().isOfflineModeEnabled()) {
                        return NO_TILE;
                    } else {
                        // The tile is not stored locally, so it is fetched from the layer's URL
                        // template.
                        return fallbackProvider.getTile(x, y, zoom);
                    }
                }
            } else {
                if (Services.getViewPreferences().isOfflineModeEnabled()) {
                    return NO_TILE;
                } else {
                    return fallbackProvider.getTile(x, y, zoom);
                }
            }
        }
        return tile;
    }
}
