/*
 * Marker action that turns a tapped map marker into a routing waypoint: it looks up the marker's
 * cluster and, only when that cluster holds exactly one TourOrPoi, hands that item to the routing
 * fragment.
 */
package de.mirorix.fragments;

import com.google.android.gms.maps.model.Marker;

import de.mirorix.markers.Cluster;
import de.mirorix.objects.TourOrPoi;

class AddWaypointAction implements Runnable {
    final MarkerMapFragment parentFragment;
    final Marker marker;

    AddWaypointAction(MarkerMapFragment parentFragment, Marker marker) {
        this.parentFragment = parentFragment;
        this.marker = marker;
    }

    @Override
    public void run() {
        Cluster cluster = parentFragment.getMarkerManager().findCluster(marker);
        if (cluster != null && cluster.isSingleItem()
                && cluster.getFirstItem() instanceof TourOrPoi) {
            parentFragment.routingFragment.showTourOrPoi((TourOrPoi) cluster.getFirstItem());
        }
    }
}
