/*
 * Reports the guidance activity's position marker as the selected map marker, reading the
 * activity's positionMarker field afresh on every call.
 */
package de.mirorix.routeguidance;

import com.google.android.gms.maps.model.Marker;

import de.mirorix.maps.SelectedMarkerProvider;

class CurrentMarkerProvider implements SelectedMarkerProvider {
	final MapReadyRunnable runnable;

	CurrentMarkerProvider(MapReadyRunnable runnable) {
		this.runnable = runnable;
	}

	@Override
	public Marker getSelectedMarker() {
		return runnable.activity.positionMarker;
	}
}
