/*
 * Turns an activity path string into a base map group (summer or winter) plus the child layers to
 * select in it. The constructor tests keys in a fixed order and the first match wins;
 * createDefaultGroup returns that group, and onGroupActivated selects exactly the listed children
 * when it becomes active. For an unknown activity layerType stays null, so the currently active
 * group is used and no selection is changed.
 */
package de.mirorix.maps;

import java.util.ArrayList;
import java.util.List;

public class ActivityLayerFilter extends MapLayerInitializer {

	private String activity;
	private List<MapLayer> layers;
	private MapLayer layerType;

	public ActivityLayerFilter(String activity) {
		this.activity = activity;
		this.layers = new ArrayList<MapLayer>();
		// Example: "tours/hiking/x" and "tours/hiking" match hiking, "tours/hikingtrail" does not;
		// "/winter_base" does not match "winter", so the later key is still reachable.
		if (matchesActivity("hiking")) {
			layerType = MapLayer.OUTDOORACTIVE_SUMMER;
			layers.add(MapLayer.MIRORIX_OSM);
			layers.add(MapLayer.OA_HIKING_WAYS_LAYER);
		} else if (matchesActivity("cycling")) {
			layerType = MapLayer.OUTDOORACTIVE_SUMMER;
			layers.add(MapLayer.MIRORIX_OSM);
			layers.add(MapLayer.OA_CYCLE_WAYS_LAYER);
		} else if (matchesActivity("mtb")) {
			layerType = MapLayer.OUTDOORACTIVE_SUMMER;
			layers.add(MapLayer.MIRORIX_OSM);
			layers.add(MapLayer.OA_MTB_LAYER);
		} else if (matchesActivity("hbr")) {
			layerType = MapLayer.OUTDOORACTIVE_SUMMER;
			layers.add(MapLayer.MIRORIX_OSM);
			layers.add(MapLayer.OA_HORSEBACK_RIDING_LAYER);
		} else if (matchesActivity("winter")) {
			layerType = MapLayer.OUTDOORACTIVE_WINTER;
			layers.add(MapLayer.MIRORIX_OSM_WINTER);
			layers.add(MapLayer.OA_SKIRESORTS_LAYER);
		} else if (matchesActivity("winter_base")) {
			layerType = MapLayer.OUTDOORACTIVE_WINTER;
			layers.add(MapLayer.MIRORIX_OSM_WINTER);
		} else if (matchesActivity("summer_base")) {
			layerType = MapLayer.OUTDOORACTIVE_SUMMER;
			layers.add(MapLayer.MIRORIX_OSM);
		}
	}

	private boolean matchesActivity(String activityKey) {
		// The key must be a whole path segment, either in the middle or at the end.
		return activity.contains("/" + activityKey + "/") || activity.endsWith("/" + activityKey);
	}

	@Override
	protected void onGroupActivated(MapLayerGroup group) {
		if (layerType != null && group.getLayerType() == layerType && layers.size() > 0) {
			for (int i = 0; i < group.getChildCount(); ++i) {
				MapSource child = group.getChild(i);
				// Children not in the list are deselected, not just left alone.
				child.setSelected(layers.contains(child.getLayerType()));
			}
		}
	}

	@Override
	protected MapLayerGroup createDefaultGroup(MapLayerManager layerManager) {
		return layerType != null ? layerManager.getLayerByType(layerType) : layerManager.getActiveGroup();
	}

	/**
	 * Tests the same keys as the constructor, so it is true exactly when layerType was set.
	 */
	public boolean isActivityKnown() {
		return matchesActivity("hiking") || matchesActivity("cycling") || matchesActivity("mtb") || matchesActivity("hbr") || matchesActivity("winter") || matchesActivity("winter_base") || matchesActivity("summer_base");
	}
}
