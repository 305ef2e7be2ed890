/*
 * A cluster of exactly one item. It is never split further, returning null, and it sits exactly at
 * its item's position rather than at an average.
 */
package de.mirorix.markers;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;
import java.util.Set;

public class SingleCluster extends Cluster {

	public SingleCluster(MapItem waypoint) {
		super(waypoint);
	}

	@Override
	public List<Cluster> splitIntoClusters(Set<MapItem> set, int precisionE6, LatLngE6 mapSplitPos, ClusterListener listener, Object cookie) {
		return null;
	}

	@Override
	public LatLng getCenter() {
		return getFirstItem().getLatLngE6().toLatLng();
	}

}
