/*
 * Process-wide holder of the layer tree, created on the first getInstance call. The constructor
 * reads the options and feature providers, builds the tree through MapLayerFactory, registers the
 * initializer's listener and then runs it. Other methods pass group and overlay selection to the
 * LayerSelector by index or by layer type. extractSelectedLayers and removeLayers work as a pair:
 * the first turns off selected overlays that are unavailable for the current config and returns
 * their types, and the second toggles those types again.
 */
package de.mirorix.maps;

import de.mirorix.application.AppConfig2;
import de.mirorix.application.OfflineConfig;
import de.mirorix.application.AppFeatures;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Controller for layer selection management.
 *
 */
public class MapLayerManager {

	private OfflineConfig settings = null;
	private AppFeatures appFeatures = null;
	private MapLayerInitializer initializer = null;
	private LayerSelector layers = null;
	private static MapLayerManager instance = null;

	private MapLayerManager() {
		super();

		settings = AppConfig2.getOptionsProvider();
		appFeatures = AppConfig2.getApiProvider();
		layers = MapLayerFactory.createLayerTree(appFeatures);
		initializer = new MapLayerInitializer();
		// The listener is registered before initialize runs, so it receives setup events but
		// ignores them until the initializer's flag is set.
		addListener(initializer.getListener());
		initializer.initialize(this);
	}

	public static MapLayerManager getInstance() {

		if (instance == null) {
			instance = new MapLayerManager();
		}
		return instance;
	}

	/**
	 * Selects one of the layers.
	 * 
	 * @param index
	 */
	public void removeGroupAt(int index) {
		layers.selectLayer(index);
	}

	public void removeLayer(int group, int index) {
		layers.toggleItem(group, index);
	}

	public void addListener(LayerSelectionListener listener) {
		layers.addListener(listener);
	}

	public void removeGroup(MapLayerGroup group) {
		// Finds the group's position by its layer type, then selects that position.
		layers.selectLayer(layers.indexOfType(group.getLayerType()));
	}

	public void setInitializer(MapLayerInitializer initializer) {

		// Detaches the old initializer's listener so it stops saving selections once it is
		// replaced.
		if (this.initializer != null) {
			removeListener(this.initializer.getListener());
		}
		// A null argument falls back to a fresh base initializer, which restores saved state.
		this.initializer = initializer != null ? initializer : new MapLayerInitializer();
		addListener(this.initializer.getListener());
		this.initializer.initialize(this);
		// After the new initializer has set the selection, listeners are notified of the selected
		// group.
		layers.notifySelected();
	}

	public void removeListener(LayerSelectionListener listener) {
		layers.removeListener(listener);
	}

	/**
	 * Toggles the selected layers of the current group that are not available
	 * for the current settings.
	 * 
	 * @return The types of the toggled layers.
	 */
	public Set<MapLayer> extractSelectedLayers() {

		// Empty when there is no current group or it has no overlays.
		Set<MapLayer> layerTypes = new HashSet<MapLayer>();
		MapLayerGroup group = getCurrentGroup();

		if (group != null && group.getChildCount() > 0) {

			OfflineConfig config = AppConfig2.getOptionsProvider();
			// toggleItem addresses overlays by group position and child position, so the group's
			// index is looked up once.
			int groupPosition = layers.indexOfType(group.getLayerType());
			MapSource layer = null;

			for (int itemPosition = 0; itemPosition < group.getChildCount(); itemPosition++) {

				layer = group.getChild(itemPosition);
				// Example: if overlays A and B are selected and only B is unavailable, B is
				// toggled and the result is {B}.
				if (layer != null && layer.isSelected() && !layer.isAvailableFor(config)) {
					layerTypes.add(layer.getLayerType());
					layers.toggleItem(groupPosition, itemPosition);
				}
			}
		}
		return layerTypes;
	}

	/**
	 * Toggles a number of layers. Provide a set of layer types for identifying
	 * the layers; matched types are removed from the set.
	 * 
	 * @param layerTypes
	 *            Set of layer types to be toggled in the current group.
	 */
	public void removeLayers(Set<MapLayer> layerTypes) {

		MapLayerGroup group = getCurrentGroup();

		// An empty set returns at once, before any lookup.
		if (group != null && group.getChildCount() > 0 && !layerTypes.isEmpty()) {

			int groupPosition = layers.indexOfType(group.getLayerType());
			MapSource layer = null;

			for (int i = 0; i < group.getChildCount(); i++) {

				layer = group.getChild(i);
				// Set.remove returns true only for the first match of a type, so each type in the
				// set toggles at most one overlay; the caller's set is emptied of every matched
				// type.
				if (layer != null && layerTypes.remove(layer.getLayerType())) {
					layers.toggleItem(groupPosition, i);
				}
			}
		}
	}

	public MapLayerGroup getGroupAt(int i) {
		return layers.getLayer(i);
	}

	public int getGroupCount() {
		return layers.getLayerCount();
	}

	public MapLayerGroup getSummerGroup() {

		MapLayerGroup group;
		group = layers.getLayerByType(MapLayer.OUTDOORACTIVE_SUMMER);
		// Falls back to the OSM summer group; the result is null when neither group exists.
		return group == null ? layers.getLayerByType(MapLayer.MIRORIX_OSM) : group;
	}

	public MapLayerGroup getWinterGroup() {

		MapLayerGroup group;
		group = layers.getLayerByType(MapLayer.OUTDOORACTIVE_WINTER);
		return group == null ? layers.getLayerByType(MapLayer.MIRORIX_OSM_WINTER) : group;
	}

	public MapLayerGroup getCurrentGroup() {
		return layers.getSelectedLayer();
	}

	public boolean isCurrentGroupEnabled() {
		return getCurrentGroup() != null && getCurrentGroup().isAvailableFor(settings);
	}

	public List<MapSource> getLayers() {
		// Requires a current group; a null group here throws a NullPointerException.
		return new ArrayList<MapSource>(getCurrentGroup().filterLayers(settings));
	}

	public boolean isCurrentGroupActive() {
		return getCurrentGroup().hasSelectedOverlayVisible();
	}

	public MapLayerGroup getActiveGroup() {

		MapLayerGroup group;

		// When this feature is on and a winter group exists, it takes precedence over the seasonal
		// choice.
		if (appFeatures.isOutdoorActiveWintermapIncluded()) {
			group = getWinterGroup();
			if (group != null) {
				return group;
			}
		}
		// Falls back to the first group if no index could be resolved
		int activeIndex = resolveActiveIndex();
		// -1 means no seasonal group was found, so the first group in the tree is used, which
		// always exists.
		group = getGroupAt(activeIndex == -1 ? 0 : activeIndex);
		return group;
	}

	private int resolveActiveIndex() {

		int groupIndex = -1;

		// Without a seasonal background, the method returns -1. Otherwise isSeasonal picks the
		// summer group and its negation picks the winter group.
		if (AppConfig2.isSeasonalBackground()) {
			if (AppConfig2.isSeasonal()) {
				MapLayerGroup group = getSummerGroup();
				if (group != null) {
					groupIndex = layers.indexOfType(group.getLayerType());
				}
			} else {
				MapLayerGroup group = getWinterGroup();
				if (group != null) {
					groupIndex = layers.indexOfType(group.getLayerType());
				}
			}

		}
		return groupIndex;
	}

	public MapLayerGroup getLayerByType(MapLayer layerType) {
		return layers.getLayerByType(layerType);
	}
}
