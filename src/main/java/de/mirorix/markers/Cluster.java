/*
 * Groups map items into clusters by splitting a latitude/longitude box, in E6 integer units, into
 * quarters again and again until a cell's longitude span fits the requested precision, then
 * gathering the items inside each final cell. Each non-empty final cell is returned and reported
 * to a ClusterListener. A finished cluster then acts as one MapItem: it sits at the average
 * position of its members and is drawn either as its only item's marker or as a count icon.
 */
package de.mirorix.markers;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import de.mirorix.activities.BaseActivity;
import de.mirorix.images.MarkerIcons;
import de.mirorix.maps.MarkerAction;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class Cluster implements MapItem {

	/**
	 * Coordinates are degrees times one million, so -90000000 is -90 degrees latitude.
	 */
	public static final BoundsE6 WORLD_BOUNDS = new BoundsE6(new LatLngE6(-90000000, -180000000), new LatLngE6(90000000, 180000000));

	private BoundsE6 bounds = null;
	private List<MapItem> items = new ArrayList<>();
	private Set<MapOverlay> mergedData;

	/**
	 * Builds a one-item cluster with no bounds.
	 */
	protected Cluster(MapItem waypoint) {
		items.add(waypoint);
	}

	public Cluster(BoundsE6 bounds) {
		this.bounds = bounds;
	}

	private boolean isSmallEnough(int clusterPrecisionE6) {
		// A cell is final once its longitude span lies between the precision and twice the
		// precision. For example, halving the world's 360000000 span with precision 1000000 stops
		// at 1406250, because 1406250 >= 1000000 and 703125 <= 1000000. The latitude span is not
		// checked.
		return bounds.lngSpan() >= clusterPrecisionE6 && bounds.lngSpan() / 2 <= clusterPrecisionE6;
	}

	/**
	 * Recursively splits the set into the quadrants of <code>this.bounds</code> until a quadrant is
	 * small enough for <code>precisionE6</code>; the quadrant containing <code>mapSplitPos</code> is handled first.
	 *
	 * @param set of {@link MapItem}s which are inside the <code>this.bounds</code> without being inside of an existing cluster
	 * @param precisionE6 a <b>E6</b> value how precise the clustering should operate
	 * @param cookie if not null, nothing is clustered
	 * @return List of the non-empty Clusters
	 */
	public List<Cluster> splitIntoClusters(Set<MapItem> set, int precisionE6, LatLngE6 mapSplitPos, ClusterListener listener, Object cookie) {

		List<Cluster> clusters = new ArrayList<>();

		// A non-null cookie returns an empty list without touching the set.
		if (cookie != null) {
			return clusters;
		}

		if (!isSmallEnough(precisionE6)) {

			int midLng = (bounds.northeast.lngE6 + bounds.southwest.lngE6) / 2;
			int midLat = (bounds.northeast.latE6 + bounds.southwest.latE6) / 2;

			List<Set<MapItem>> quandrantSplittedSets = new ArrayList<>(4);
			for (int i = 0; i < 4; i++) {
				quandrantSplittedSets.add(new HashSet<MapItem>());
			}

			List<BoundsE6> quadrants = new ArrayList<>(4);

			// Quadrants are ordered north-west, north-east, south-east, south-west.
			quadrants.add(new BoundsE6(new LatLngE6(midLat, bounds.southwest.lngE6), new LatLngE6(bounds.northeast.latE6, midLng)));
			quadrants.add(new BoundsE6(new LatLngE6(midLat, midLng), new LatLngE6(bounds.northeast.latE6, bounds.northeast.lngE6)));
			quadrants.add(new BoundsE6(new LatLngE6(bounds.southwest.latE6, midLng), new LatLngE6(midLat, bounds.northeast.lngE6)));
			quadrants.add(new BoundsE6(new LatLngE6(bounds.southwest.latE6, bounds.southwest.lngE6), new LatLngE6(midLat, midLng)));

			// add every waypoint to the quadrant it belongs to
			for (MapItem wpd : set) {
				LatLngE6 mapPos = wpd.getLatLngE6();
				for (int i = 0; i < quadrants.size(); i++) {
					if (quadrants.get(i).contains(mapPos)) {
						quandrantSplittedSets.get(i).add(wpd);
						// Stopping at the first match puts an item on a shared edge into only one
						// quadrant. An item that no quadrant contains goes into no sub-set.
						break;
					}
				}
			}

			int containingBounds = -1;
			for (int i = 0; i < quadrants.size(); i++) {
				// The non-empty quadrant holding mapSplitPos is split first, so its clusters come
				// first in the list and reach the listener first. If there is no such quadrant,
				// containingBounds stays -1.
				if (quadrants.get(i).contains(mapSplitPos) && quandrantSplittedSets.get(i).size() > 0) {
					containingBounds = i;
					Cluster quadrantCluster = new Cluster(quadrants.get(i));
					clusters.addAll(quadrantCluster.splitIntoClusters(quandrantSplittedSets.get(i), precisionE6, mapSplitPos, listener, cookie));
					break;
				}
			}

			// cluster the remaining quadrants
			for (int i = 0; i < quadrants.size(); i++) {

				if (i != containingBounds && quandrantSplittedSets.get(i).size() > 0) {
					Cluster q = new Cluster(quadrants.get(i));
					clusters.addAll(q.splitIntoClusters(quandrantSplittedSets.get(i), precisionE6, mapSplitPos, listener, cookie));
				}
			}
		} else {
			// finally put the MapItems into the SubCluster
			Iterator<MapItem> it = set.iterator();
			MapItem wpd;
			while (it.hasNext()) {
				wpd = it.next();
				// Matching items are removed from the passed set through the iterator, so the
				// caller's set shrinks.
				if (bounds.contains(wpd.getLatLngE6())) {
					items.add(wpd);
					it.remove();
				}
			}

			if (items.size() > 0) {
				clusters.add(this);

				if (listener != null) {
					listener.onClusterAdded(this);
				}
			}
		}

		return clusters;
	}

	public boolean isSingleItem() {
		return items.size() == 1;
	}

	public MapItem getFirstItem() {
		return items.get(0);
	}


	public LatLng getCenter() {

		// calculate average position
		double lngSum = 0;
		double latSum = 0;
		for (MapItem item : items) {
			LatLng pos = item.getLatLngE6().toLatLng();
			latSum += pos.latitude;
			lngSum += pos.longitude;
		}

		// This is the plain mean of the members' coordinates: items at latitudes 10 and 20 give
		// 15. With no items, both divisions are 0/0 and yield NaN.
		return new LatLng(latSum / items.size(), lngSum / items.size());
	}

	public Set<MapItem> getItems() {
		return new HashSet<>(items);
	}

	@Override
	public Set<MapOverlay> getAdditionalData() {

		// The merged set is built on the first call and cached, so items added later are not
		// included.
		if (mergedData == null) {
			mergedData = new HashSet<>();
			for (MapItem wp : items) {
				Set<MapOverlay> data = wp.getAdditionalData();
				if (data != null) {
					mergedData.addAll(data);
				}
			}
		}

		return mergedData;
	}

	@Override
	public MarkerAction getInfoWindowOption(BaseActivity ctx, Marker marker) {
		return isSingleItem() ? getFirstItem().getInfoWindowOption(ctx, marker) : null;
	}

	@Override
	public LatLngE6 getLatLngE6() {
		return new LatLngE6(getCenter());
	}

	@Override
	public MarkerOptions toMarkerOptions() {

		// A multi-item cluster shows its item count and is centred on its average position by the
		// 0.5 anchors.
		return isSingleItem() ? getFirstItem().toMarkerOptions() :
				new MarkerOptions().position(getCenter())
						.icon(MarkerIcons.createClusterIcon(Integer.toString(items.size())))
						.anchor(0.5f, 0.5f);
	}
}
