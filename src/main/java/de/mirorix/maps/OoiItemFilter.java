/*
 * Decides which map layer entries to offer for a tour or point of interest, based on its
 * OoiLayerInfo and on offline settings read at construction. getItems starts from a
 * season-specific default group. It keeps the group entry itself, then each available child that
 * is downloadable, named by the layer info or, when requested, already selected. It then merges
 * the current group and, in SwissTopo dual download mode, the SwissTopo layers. onGroupActivated
 * resets a group's child selection to match the same visibility rule.
 */
package de.mirorix.maps;

import de.mirorix.application.AppConfig2;
import de.mirorix.application.OfflineConfig;
import de.mirorix.objects.DetailedTourOrPoi;

import java.util.ArrayList;
import java.util.List;

public class OoiItemFilter extends MapLayerInitializer {
    private OoiLayerInfo layerInfo;
    private OfflineConfig settings;

    public OoiItemFilter(OoiLayerInfo layerInfo) {
        this.layerInfo = layerInfo;
        settings = AppConfig2.getOptionsProvider();
    }

    public OoiItemFilter(DetailedTourOrPoi poi) {
        this(new OoiLayerInfo(poi));
    }

    private List<MapSource> filterItems(MapLayerGroup group, boolean keepSelection) {
        List<MapSource> items = new ArrayList<>();
        if (group != null && layerInfo != null) {
            // The group itself is always the first entry, even when none of its children pass.
            items.add(group);
            List<MapLayer> visibleTypes = MapLayer.parseLayerList(layerInfo.getMapOverlays());
            for (int i = 0; i < group.getChildCount(); i++) {
                MapSource child = group.getChild(i);
                boolean available = child.isAvailableFor(settings);
                // With keepSelection, a child that is already selected stays listed even if the
                // layer info does not name it, though it must still be available.
                boolean visible = isItemVisible(visibleTypes, child) || (keepSelection && child.isSelected());
                if (visible & available) {
                    items.add(child);
                }
            }
        }
        return items;
    }

    private boolean isItemVisible(List<MapLayer> visibleTypes, MapSource layer) {
        boolean visible = layer.isDownloadable() || visibleTypes.contains(layer.getLayerType());
        // For ski resorts, OA_SKIRESORTS_LAYER is shown regardless of the overlay list.
        return layerInfo.isSkiResort() ? visible | (layer.getLayerType() == MapLayer.OA_SKIRESORTS_LAYER) : visible;
    }

    public List<MapSource> getItems(MapLayerManager mapLayerManager, boolean keepSelection) {
        MapLayerGroup defaultGroup = createDefaultGroup(mapLayerManager);
        List<MapSource> items = filterItems(defaultGroup, keepSelection);
        // The current group is merged only when keepSelection is set and that group is enabled.
        // Entries already present are skipped via contains, so a current group equal to the
        // default group adds nothing new.
        if (keepSelection && mapLayerManager.isCurrentGroupEnabled()) {
            MapLayerGroup group = mapLayerManager.getCurrentGroup();
            for (MapSource layer : filterItems(group, true)) {
                if (!items.contains(layer)) {
                    items.add(layer);
                }
            }
            group.normalizeSelection();
        }
        if (settings.isSwissTopoOfflineDualDownloadMode()) {
            MapLayerGroup swisstopoGroup = mapLayerManager.getLayerByType(MapLayer.SWISSTOPO);
            if (swisstopoGroup != null) {
                List<MapSource> swisstopoItems = swisstopoGroup.filterLayers(settings);
                // SwissTopo entries come from the group's own filterLayers and are appended
                // without the contains check used above.
                items.addAll(swisstopoItems);
                swisstopoGroup.normalizeSelection();
            }
        }
        return items;
    }

    @Override
    protected void onGroupActivated(MapLayerGroup group) {
        if (layerInfo != null) {
            List<MapLayer> visibleTypes = MapLayer.parseLayerList(layerInfo.getMapOverlays());
            for (int i = 0; i < group.getChildCount(); i++) {
                MapSource child = group.getChild(i);
                // Every child is set explicitly, so layers not named in the overlay list are
                // deselected rather than left as they were. With no layer info, nothing changes.
                child.setSelected(isItemVisible(visibleTypes, child));
            }
        }
    }

    @Override
    protected MapLayerGroup createDefaultGroup(MapLayerManager mapLayerManager) {
        // Winter activities use the winter group and others the summer group. If there is no layer
        // info or that group is null, the active group is used instead.
        MapLayerGroup group = null;
        if (layerInfo != null) {
            if (layerInfo.isWinterActivity()) {
                group = mapLayerManager.getWinterGroup();
            } else {
                group = mapLayerManager.getSummerGroup();
            }
        }
        if (group == null) {
            group = mapLayerManager.getActiveGroup();
        }
        return group;
    }
}
