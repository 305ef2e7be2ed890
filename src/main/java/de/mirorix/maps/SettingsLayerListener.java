/*
 * Writes selection changes to the view preferences, but only once its owning initializer has
 * finished. A group change is saved only if the group reports itself selected. Each overlay toggle
 * is saved under its group type and overlay type, and onLayerSelected is ignored.
 */
package de.mirorix.maps;

import de.mirorix.application.Services;

class SettingsLayerListener implements LayerSelectionListener {

	/**
	 * Its flag is read on every event, so the listener starts saving as soon as initialize
	 * completes.
	 */
	final MapLayerInitializer owner;

	SettingsLayerListener(final MapLayerInitializer owner) {
		super();
		this.owner = owner;

	}

	@Override
	public void onLayerActivated(MapLayerGroup selectedGroup) {

		if (owner.initialized && selectedGroup.isSelected()) {
			Services.getViewPreferences().setSelectedMapLayer(
					selectedGroup.getLayerType());
		}
	}

	@Override
	public void onItemSelectionChanged(MapLayerGroup selectedGroup,
			MapSource selectedItem) {

		if (owner.initialized) {
			// Saves the overlay's current state, keyed by group and overlay type, the same keys
			// restoreLayerState reads.
			Services.getViewPreferences().setOverlayEnabled(
					selectedGroup.getLayerType(),
					selectedItem.getLayerType(), selectedItem.isSelected());
		}
	}

	@Override
	public void onLayerSelected(MapLayerGroup selectedGroup) {
	}
}
