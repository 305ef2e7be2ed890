/*
 * A base map source that holds an ordered list of child overlay sources and answers questions
 * about the selected ones. Selection flags live on each source, and setChildSelected also selects
 * the group. normalizeSelection refreshes tiles and copies layer settings between the group and
 * certain selected children. Both filterLayers and getSelectedOverlays run it before returning, so
 * callers see synchronized state. Queries such as zoom range, OSM content and overlay checks
 * combine the group's own value with those of its selected children.
 */
package de.mirorix.maps;

import de.mirorix.application.OfflineConfig;
import de.mirorix.tiles.TileListCache;
import de.mirorix.tiles.TileOverlayCreator;

import java.util.ArrayList;
import java.util.List;

public class MapLayerGroup extends MapSource {

    private ArrayList<MapSource> children = new ArrayList<>();

    public MapLayerGroup(int rstringId, int rstringAttr, MapLayer mapLayer, TileListCache tileCache) {
        super(rstringId, rstringAttr, mapLayer, tileCache);
    }


    /**
     * Returns the first child that is both selected and of the given type, or null if there is
     * none.
     */
    private MapSource findSelectedChild(MapLayer l) {
        for (int i = 0; i < getChildCount(); ++i) {
            MapSource c = getChild(i);
            if (c.isSelected() && c.getLayerType() == l) {
                return c;
            }
        }
        return null;
    }

    /**
     * Starts from the group's own zoom range and widens it by each selected child. With group
     * 5..18 and a selected child 3..14, the result is 3..18; unselected children do not count.
     */
    public IntRange getSelectedRange() {
        IntRange intRange = getZoomRange();
        for (MapSource child : children) {
            if (child.isSelected()) {
                IntRange range = child.getZoomRange();
                intRange = intRange.union(range);
            }
        }
        return intRange;
    }

    public MapSource getChild(int index) {
        return children.get(index);
    }

    public MapSource getChildByType(MapLayer type) {
        for (MapSource child : children) {
            if (child.getLayerType() == type) {
                return child;
            }
        }
        return null;
    }

    /**
     * If the group is not available for the config, the list comes back empty. Otherwise the group
     * comes first, followed by the selected children that are available. Normalization runs in
     * either case.
     */
    public ArrayList<MapSource> filterLayers(final OfflineConfig config) {
        final ArrayList<MapSource> filteredLayers = new ArrayList<>();
        if (isAvailableFor(config)) {
            filteredLayers.add(this);
            for (int i = 0; i < getChildCount(); ++i) {
                MapSource child = getChild(i);
                if (child.isSelected()) {
                    if (child.isAvailableFor(config)) {
                        filteredLayers.add(child);
                    }
                }
            }
        }

        normalizeSelection();
        return filteredLayers;
    }

    public void setChildSelected(int index, boolean selected) {
        getChild(index).setSelected(selected);
        // select group layer automatically
        setSelected(true);
    }

    public void addChild(MapSource child) {
        children.add(child);
    }

    public int getChildCount() {
        return children.size();
    }

    /**
     * True when the group itself or any selected child is an OSM layer.
     */
    public boolean containsOsmContent() {
        boolean result = getLayerType().isOsm();
        for (MapSource child : children) {
            if (child.isSelected() && child.getLayerType().isOsm()) {
                result = true;
            }
        }
        return result;
    }

    @Override
    public boolean isWinterLayer() {
        return getLayerType().isWinter();
    }

    public boolean hasSelectedOverlayActive() {
        boolean hasActive = isTransparent();
        if (! hasActive) {
            for (MapSource child : children) {
                if (child.isSelected() && child.isTransparent()) {
                    hasActive = true;
                    break;
                }
            }
        }
        return hasActive;
    }

    public boolean hasSelectedOverlayVisible() {
        boolean result = isDummyAvalancheLayer();
        if (! result) {
            for (MapSource child : children) {
                if (child.isSelected() && child.isDummyAvalancheLayer()) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Refreshes the group's tiles, then lets a selected topo child and then a selected historic
     * child pass their layer settings to the group; when both are selected, the historic one is
     * applied last. Afterwards each child's tiles are refreshed, and selected OSM children take
     * settings back from the group.
     */
    public void normalizeSelection() {
        refreshTiles();

        MapSource topo = findSelectedChild(MapLayer.TOPO_LAYER);
        if (topo != null) {
            applyLayerFrom(topo);
            topo.refreshTiles();
        }

        MapSource historic = findSelectedChild(MapLayer.LIMES_LAYER_HISTORIC);
        if (historic != null) {
            applyLayerFrom(historic);
            historic.refreshTiles();
        }

        for (int i = 0; i < getChildCount(); ++i) {
            MapSource child = getChild(i);
            child.refreshTiles();
            MapLayer layerType = child.getLayerType();
            // selected OSM children are updated from this group
            if (child.isSelected()
                    && (layerType == MapLayer.MIRORIX_OSM || layerType == MapLayer.MIRORIX_OSM_WINTER)) {
                child.applyLayerFrom(this);
            }
        }
    }

    /**
     * Normalizes first, then lists the group's renderer when it is non-null, followed by the
     * renderer of each selected child in child order.
     */
    public List<TileOverlayCreator> getSelectedOverlays() {
        normalizeSelection();
        List<TileOverlayCreator> overlays = new ArrayList<>();
        TileOverlayCreator tileRenderer = getTileRenderer();
        if (tileRenderer != null) {
            overlays.add(tileRenderer);
        }
        for (int i = 0; i < getChildCount(); ++i) {
            MapSource child = getChild(i);
            if (child.isSelected()) {
                overlays.add(child.getTileRenderer());
            }
        }
        return overlays;
    }

}
