/*
 * Called by MapController on camera changes: whether the zoom changed or stayed.
 */
package de.mirorix.maps;

public interface ZoomChangeListener {
	void onZoomChanged();

	void onZoomSteady();
}
