package de.mirorix.maps;

import de.mirorix.application.AppConfig2;
import de.mirorix.application.OfflineConfig;
import de.mirorix.application.MyApplication;
import de.mirorix.framework.SelectableItem;
import de.mirorix.tiles.OfflineTileProvider;
import de.mirorix.tiles.TileIndexPair;
import de.mirorix.tiles.TileListCache;
import de.mirorix.tiles.TileOverlayCreator;

/**
 * One map source: name and attribution resolved to strings at construction, a layer type, and an
 * offline tile provider created lazily.
 */
public class MapSource extends SelectableItem {

    /**
     * The tile layer manager
     */
    private OfflineTileProvider tileLayerManager;

    private String name;
    private String attribution;
    private MapLayer layerType;
    private TileListCache tileSource;

    /**
     * Creates the MapLayer object, which encapsulates information about a specific map source
     * @param nameResource	the id of the name resource (gets stored as a String)
     * @param attributionResource	the id of the attribution resource (gets stored as a String)
     * @param layerType        the associated MapLayer
     */
    public MapSource(int nameResource, int attributionResource, MapLayer layerType, TileListCache tileSource) {
        this.name = MyApplication.getResourceString(nameResource);
        this.attribution = MyApplication.getResourceString(attributionResource);
        this.layerType = layerType;
        this.tileSource = tileSource;
    }

    /**
     *
     * @return true if there is no tile layer manager or it accepts the given tile
     */
    public boolean handleTileEvent(int x, int y, int zoomLevel) {
        // Layers without a URL have no provider and therefore accept every tile.
        return getTileLayerManager()==null || getTileLayerManager().canServeTile(x, y, zoomLevel);
    }

    /**
     * Adds the exclusion rectangles to this overlay given the current base layer
     */
    public void applyLayerFrom(MapSource layerFrom) {
        // Excludes layerFrom's polygons from this layer within layerFrom's zoom range. Tile lists
        // are excluded only for the three types listed below. Without a provider nothing happens.
        OfflineTileProvider tileLayerManager = getTileLayerManager();

        if (tileLayerManager !=null) {
            // Mark the tiles of layerFrom as excluded
            MapLayer fromType = layerFrom.getLayerType();

            // Set the exclusion rectangles
            tileLayerManager.setExcludeRegions(LimesOverlayPolygons.getPolygonsForBase(fromType, getLayerType()), layerFrom.getZoomRange());

            if (getLayerType() == MapLayer.MIRORIX_OSM || getLayerType() == MapLayer.MIRORIX_OSM_WINTER || getLayerType() == MapLayer.OUTDOORACTIVE_SUMMER) {
                tileLayerManager.setExcludeTileLists(TileIndexPair.getLayerTileLists(layerFrom.getLayerType()), layerFrom.getZoomRange());
            }
        }
    }

    public boolean isAvailableFor(OfflineConfig config) {
        return layerType.isAvailable(config);
    }

    public boolean isWinterLayer() {
        return layerType == MapLayer.OUTDOORACTIVE_WINTER || layerType == MapLayer.MIRORIX_OSM_WINTER;
    }

    public String getName() {
        return name;
    }

    public String getAttribution() {
        return attribution;
    }

    public MapLayer getLayerType() {
        return layerType;
    }

    public boolean isDummyAvalancheLayer() {
        return layerType == MapLayer.DUMMY_AVALANCHE_REPORT_LAYER;
    }

    /**
     * Downloadable exactly when the layer type has transparent tiles.
     */
    public boolean isDownloadable() {
        return layerType.isTransparentTiles();
    }

    /**
     * Refreshes the list of tiles
     */
    public void refreshTiles() {
        OfflineTileProvider manager = getTileLayerManager();
        if (manager!=null) {
            manager.setIncludeTileLists(TileIndexPair.getLayerTileLists(getLayerType()));
            manager.setIncludeRegions(LimesOverlayPolygons.getAllPolygons(getLayerType()));
        }
    }

    public IntRange getZoomRange() {
        if (AppConfig2.getOptionsProvider().isLimitedOfflineFunctionality()) {
            // With zoom limited, the range is cut to 10..16; for example, a 5..18 layer becomes
            // 10..16.
            return layerType.getZoomRange().intersect(new IntRange(10, 16));
        }
        else {
            return layerType.getZoomRange();
        }
    }

    public boolean isTransparent() {
        return getLayerType().isOsm();
    }

    /**
     * Created on first use and cached. A layer without a URL returns null each time and caches
     * nothing.
     */
    public OfflineTileProvider getTileLayerManager() {
        if (tileLayerManager == null) {
            if (getLayerType().getUrl() == null) {
                return null;
            }

            tileLayerManager = new OfflineTileProvider(getLayerType(), tileSource);
        }

        return tileLayerManager;
    }

    protected TileOverlayCreator getTileRenderer() {
        // Builds a new overlay creator on every call, sharing the cached provider.
        return getLayerType().getUrl()==null? null : new TileOverlayCreator(getTileLayerManager());
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Selecting a layer closes and drops its provider, so include and exclude lists set
        // earlier are lost and the next access builds a new provider.
        if (selected && tileLayerManager != null) {
            tileLayerManager.close();
            tileLayerManager = null;
        }
    }
}
