/*
 * Runs the context-menu entry for one marker: if the marker's cluster holds a single item that is
 * a TourOrPoi, that item goes to the owner's routing listener, otherwise nothing happens.
 */
package de.mirorix.fragments;

import com.google.android.gms.maps.model.Marker;

import de.mirorix.markers.Cluster;
import de.mirorix.objects.TourOrPoi;

class MarkerMenuAction implements Runnable {

	final MarkerMenuFragment owner;
	final Marker marker;

	MarkerMenuAction(final MarkerMenuFragment owner, final Marker marker) {
		this.owner = owner;
		this.marker = marker;
	}

	@Override
	public void run() {
		final Cluster cluster = owner.getMarkerManager().findCluster(marker);

		if (cluster != null && cluster.isSingleItem() && cluster.getFirstItem() instanceof TourOrPoi) {
			final TourOrPoi selected = (TourOrPoi) cluster.getFirstItem();

			if (owner.listener != null) {
				owner.listener.onPoiSelected(selected);
			}
		}
	}

}
