/*
 * Marker-menu action that finds the cluster behind the tapped marker. If that cluster is a single
 * TourOrPoi, it places the location marker on it through the owning MarkerLocationFragment.
 */
package de.mirorix.fragments;

import com.google.android.gms.maps.model.Marker;

import de.mirorix.markers.Cluster;
import de.mirorix.objects.TourOrPoi;

class UseAsLocationAction implements Runnable {

  final MarkerActionsFragment menuFragment;
  final Marker marker;

  UseAsLocationAction(MarkerActionsFragment menuFragment, Marker marker) {
    this.menuFragment = menuFragment;
    this.marker = marker;
  }

  @Override
  public void run() {
    // Cluster finden
    Cluster cluster = menuFragment.getMarkerManager().findCluster(marker);
    // Wenn es eine Cluster mit einem einzelnen POI ist
    if (null != cluster) {
      // No cluster, multi-item clusters and items that are not a TourOrPoi are ignored.
      if (cluster.isSingleItem() && cluster.getFirstItem() instanceof TourOrPoi) {
        menuFragment.owner.onPoiSelected((TourOrPoi) cluster.getFirstItem());
      }
    }
  }
}
