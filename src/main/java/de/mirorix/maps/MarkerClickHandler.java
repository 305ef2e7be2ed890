/*
 * Replaces the map's default marker-tap behaviour: a tap on any marker only re-shows the info
 * window of the provider's selected marker, which may differ from the tapped one.
 */
package de.mirorix.maps;

import com.google.android.gms.maps.GoogleMap.OnMarkerClickListener;
import com.google.android.gms.maps.model.Marker;

class MarkerClickHandler implements OnMarkerClickListener {
    final MapController controller;

    final SelectedMarkerProvider selectedMarkerProvider;

    MarkerClickHandler(MapController controller, SelectedMarkerProvider selectedMarkerProvider) {
        this.controller = controller;
        this.selectedMarkerProvider = selectedMarkerProvider;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        if (selectedMarkerProvider.getSelectedMarker() != null) {
            selectedMarkerProvider.getSelectedMarker().showInfoWindow();
        }
        // Returning true consumes the tap, so the map neither moves the camera to the tapped
        // marker nor opens its info window.
        return true;
    }
}
