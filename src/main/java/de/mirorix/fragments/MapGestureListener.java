package de.mirorix.fragments;

import de.mirorix.maps.ZoomChangeListener;

/**
 * Each zoom change flags the overlays as zooming, and they are told when zooming settles.
 */
class MapGestureListener implements ZoomChangeListener {
    final BaseMapFragment host;

    MapGestureListener(BaseMapFragment host) {
        this.host = host;
    }
    @Override
    public void onZoomSteady() {
        host.onMapViewChanged();
        host.mapOverlays.onZoomFinished();
    }

    @Override
    public void onZoomChanged() {
        host.onMapViewChanged();
        host.refreshMapContent();
        host.mapOverlays.setZooming(true);
    }
}
