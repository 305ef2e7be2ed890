/*
 * Handles taps on the map surface by re-showing the info window of the marker the provider reports
 * as selected; the tapped position is ignored.
 */
package de.mirorix.maps;

import com.google.android.gms.maps.GoogleMap.OnMapClickListener;
import com.google.android.gms.maps.model.LatLng;

class MapClickHandler implements OnMapClickListener {
    final MapController controller;

    final SelectedMarkerProvider selectedMarkerProvider;

    MapClickHandler(MapController controller, SelectedMarkerProvider selectedMarkerProvider) {
        this.controller = controller;
        this.selectedMarkerProvider = selectedMarkerProvider;
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // getSelectedMarker is called twice, so the provider should return the same marker both
        // times; a null result does nothing.
        if (selectedMarkerProvider.getSelectedMarker() != null) {
            selectedMarkerProvider.getSelectedMarker().showInfoWindow();
        }
    }
}
