/*
 * Sets the first layer selection of a MapLayerManager once per initializer instance. If
 * createDefaultGroup returns a group that exists in the tree, that group is selected; otherwise
 * the saved group and overlay states are restored from the view preferences. The initialized flag
 * keeps SettingsLayerListener from writing events raised during this setup back to the
 * preferences. Subclasses can override two hooks; the base createDefaultGroup returns null, so the
 * base class always restores saved state.
 */
package de.mirorix.maps;

import de.mirorix.application.Services;

/**
 * Loads previously stored layer settings or applies defaults (dynamically
 * calculated or fixed).
 *
 */
public class MapLayerInitializer {

	/**
	 * Read by SettingsLayerListener and set only after initialize has finished its work.
	 */
	boolean initialized = false;
	private LayerSelectionListener listener = new SettingsLayerListener(this);

	private void restoreLayerState(MapLayerManager layerManager) {

		// The saved type may belong to a group missing from the tree; in that case getLayerByType
		// gives null and the manager's computed active group is used.
		MapLayerGroup groupToSelect = layerManager.getLayerByType(Services
				.getViewPreferences().getSelectedMapLayer());

		if (groupToSelect == null) {
			groupToSelect = layerManager.getActiveGroup();
		}

		layerManager.removeGroup(groupToSelect);

		MapLayerGroup group = null;
		MapSource layer = null;

		// Every group is visited, not just the one being selected, so all overlay states are
		// restored.
		for (int groupIndex = 0; groupIndex < layerManager.getGroupCount(); groupIndex++) {
			
			group = layerManager.getGroupAt(groupIndex);

			for (int itemIndex = 0; itemIndex < group.getChildCount(); itemIndex++) {

				layer = group.getChild(itemIndex);
				// Each saved state is looked up by group type, overlay type and the overlay's
				// downloadable flag.
				layer.setSelected(Services
						.getViewPreferences()
						.isOverlayEnabled(group.getLayerType(),
								layer.getLayerType(), layer.isDownloadable()));
			}
		}
		groupToSelect.normalizeSelection();
	}

	public LayerSelectionListener getListener() {
		return listener;
	}

	protected void onGroupActivated(MapLayerGroup group) {

	}

	public void initialize(MapLayerManager layerManager) {

		if (!initialized) {

			MapLayerGroup group = createDefaultGroup(layerManager);

			if ((group != null)
					&& (layerManager.getLayerByType(group.getLayerType()) != null)) {

				layerManager.removeGroup(group);

				for (int i = 0; i < layerManager.getGroupCount(); i++) {
					onGroupActivated(layerManager.getGroupAt(i));
				}
				group.normalizeSelection();
			} else {
				restoreLayerState(layerManager);
			}
			// Set last, so selection events fired during the steps above are not saved.
			initialized = true;
		}
	}

	protected MapLayerGroup createDefaultGroup(MapLayerManager layerManager) {
		return null;
	}
}
