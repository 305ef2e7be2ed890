/*
 * Gives the click handlers the marker whose info window they re-open.
 */
package de.mirorix.maps;

import com.google.android.gms.maps.model.Marker;

public interface SelectedMarkerProvider {
	Marker getSelectedMarker();
}
