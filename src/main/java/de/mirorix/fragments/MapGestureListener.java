package de.mirorix.fragments;

import de.mirorix.maps.ZoomChangeListener;

/**
 * Each zoom change reclusters the markers; a camera change without zoom redraws the visible ones.
 */
class MapGestureListener implements ZoomChangeListener {
    final BaseMapFragment host;

    MapGestureListener(BaseMapFragment host) {
        this.host = host;
    }
    @Override
    public void onZoomSteady() {
        host.onMapViewChanged();
        host.markerManager.redraw();
    }

    @Override
    public void onZoomChanged() {
        host.onMapViewChanged();
        host.refreshMapContent();
        host.markerManager.startClustering(true);
    }
}
