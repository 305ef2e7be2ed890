/*
 * Turns RouteData into a chain of RouteSegments split at crossings. The constructor parses the
 * geometry, takes the given crossings or derives turn points, projects and sorts them, drops
 * redundant ones, and cuts the polyline at the rest. Filtering and splitting rely on the segment
 * index, projection and order set by projectIndexed. Each segment links to the one before it
 * through setNext, and the length comes from the data rather than from the segments.
 */
package de.mirorix.routeguidance;

import android.location.Location;
import android.support.annotation.NonNull;

import de.mirorix.util.DebugLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Route {

	private List<RouteSegment> segments;
	private double length;

	public Route(RouteData data) {
		List<Location> points = Route.parseGeometry(data.getGeometry());
		List<IndexedLocation> crossings = Route.selectCrossings(data.getCrossings(), points);
		Route.projectIndexed(points, crossings);
		this.segments = Route.splitSegments(points, Route.filterCrossings(crossings));
		this.length = data.getOverallDistance();
	}

	/**
	 * Reads space-separated "longitude,latitude" pairs. For example, "8.1,52.3 8.2,52.4" gives two
	 * points at latitudes 52.3 and 52.4, and a pair without a comma throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static List<Location> parseGeometry(String geometry) {

		List<Location> locations = new ArrayList<>();

		for (String point : geometry.split(" ")) {
			String[] split = point.split(",");
			Location loc = new Location("GEOMETRY");
			loc.setLatitude(Double.valueOf(split[1]));
			loc.setLongitude(Double.valueOf(split[0]));
			locations.add(loc);
		}

		return locations;
	}

	/**
	 * Marks each interior point whose turn angle lies beyond 30 either way. The first and last
	 * points are never candidates, so fewer than three points give an empty list.
	 */
	private static List<IndexedLocation> findTurnPoints(List<Location> locations) {
		List<IndexedLocation> turnpoints = new ArrayList<>();

		for (int i = 1; i < locations.size() - 1; ++i) {
			float angle = GeoUtils.turnAngleAt(locations.get(i - 1), locations.get(i), locations.get(i + 1));
			if (angle > +30.0f || angle < -30) {
				turnpoints.add(new IndexedLocation(locations.get(i)));
			}
		}

		return turnpoints;
	}

	private static List<IndexedLocation> selectCrossings(List<Crossing> cx, List<Location> locations) {
		List<IndexedLocation> crossings;

		// Only a null list triggers the turn-point fallback; an empty list from the data means no
		// crossings.
		if (cx == null) {
			crossings = findTurnPoints(locations);
		} else {
			crossings = new ArrayList<>();
			for (Crossing c : cx) {
				crossings.add(new IndexedLocation(c.getLocation()));
			}
		}

		return crossings;
	}

	/**
	 * Keeps a crossing when it lies on a different polyline segment than the previous candidate,
	 * is more than 5 from it, and either neighbour is over 20 away or the turn exceeds 1. prev is
	 * the previous candidate whether it was kept or not. Distances use the crossings' own
	 * positions, not their projections. Because the list is sorted, only the first crossing per
	 * segment index can survive.
	 */
	private static List<IndexedLocation> filterCrossings(List<IndexedLocation> crossings) {

		List<IndexedLocation> filtered = new ArrayList<>();
		IndexedLocation prev = null;
		IndexedLocation next;
		IndexedLocation curr = crossings.size() > 0 ? crossings.get(0) : null;

		for (int i = 0; i < crossings.size(); i++) {
			next = (i < crossings.size() - 1) ? crossings.get(i + 1) : null;
			if (curr != null) {
				float dist_to_curr = GeoUtils.distanceBetween(prev, curr);
				float dist_to_next = GeoUtils.distanceBetween(curr, next);
				// without both neighbours the angle counts as a clear turn
				float angle = (prev != null && next != null) ? GeoUtils.turnAngleAt(prev, curr, next) : 90.0f;
				if ((prev == null || curr.getSegmentIndex() != prev.getSegmentIndex()) &&
						(dist_to_curr > 5) && ((dist_to_curr > 20) || (dist_to_next > 20) ||
								(Math.abs(angle) > 1))) {
					filtered.add(curr);
				} else {
					DebugLog.debug(Route.class, "skipped crossing: " + curr);
				}
			}

			prev = curr;
			curr = next;

		}

		return filtered;
	}

	/**
	 * For each polyline segment i, running from point i to point i+1, every crossing keeps the
	 * closest projection seen so far, and segmentIndex becomes i+1, the index of that segment's
	 * end point.
	 */
	private static void projectIndexed(List<Location> locations, List<IndexedLocation> crossings) {
		for (int i = 0; i < locations.size() - 1; ++i) {
			Location p = locations.get(i);
			Location r = locations.get(i + 1);
			for (int j = 0; j < crossings.size(); ++j) {
				crossings.get(j).projectOnto(i, p, r);
			}
		}
		Collections.sort(crossings);
	}

	/**
	 * With points P0..P5 and crossings C0 at index 2 and C1 at index 4, the segments are P0,P1,C0,
	 * then C0,P2,P3,C1, then C1,P4,P5.
	 */
	private static List<RouteSegment> splitSegments(List<Location> points, List<IndexedLocation> crossings) {
		List<RouteSegment> segments = new ArrayList<>();

		if (crossings.size() == 0) {
			// special case for routes with no turnpoints
			RouteSegment s0 = new RouteSegment();
			for (int i = 0; i < points.size(); ++i) {
				s0.addPoint(points.get(i));
			}
			segments.add(s0);
		} else {
			RouteSegment previous;
			{
				RouteSegment segment = new RouteSegment();

				segment.addPoint(points.get(0));
				for (int i = 1; i < crossings.get(0).getSegmentIndex(); ++i) {
					segment.addPoint(points.get(i));
				}
				segment.addPoint(crossings.get(0).getProjected());

				// add if there's enough points
				if ((segment.getPoints().size() > 2) || (segment.getLength() > 10)) {
					segments.add(segment);
				}
				previous = segment;
			}

			for (int i = 0; i < crossings.size() - 1; ++i) {
				RouteSegment segment = new RouteSegment();

				segment.addPoint(crossings.get(i).getProjected());
				for (int j = crossings.get(i).getSegmentIndex(); j < crossings.get(i + 1).getSegmentIndex(); ++j) {
					segment.addPoint(points.get(j));
				}
				segment.addPoint(crossings.get(i + 1).getProjected());

				segment.setNext(previous);
				segments.add(segment);
				previous = segment;
			}

			{
				RouteSegment segment = new RouteSegment();

				segment.addPoint(crossings.get(crossings.size() - 1).getProjected());
				for (int i = crossings.get(crossings.size() - 1).getSegmentIndex(); i < points.size(); ++i) {
					segment.addPoint(points.get(i));
				}

				segment.setNext(previous);
				segments.add(segment);
			}
		}

		return segments;
	}

	public double getLength() {
		return length;
	}

	/**
	 * Scans from the last segment backwards. A segment replaces the current best unless its
	 * distance is at least 25 worse, so earlier segments win near-ties. For example, distances of
	 * 30 for segment 0 and 10 for segment 1 return segment 0, because 30 - 10 < 25.
	 */
	public RouteSegment findSegment(Location loc) {
		float avg1 = Float.MAX_VALUE;
		RouteSegment best = null;
		for (int i = this.segments.size() - 1; i >= 0; i--) {
			RouteSegment route = this.segments.get(i);
			float avg = route.distanceTo(loc);
			if (avg <= avg1 || (avg - avg1 < 25)) {
				avg1 = avg;
				best = route;
			}
		}
		return best;
	}

	/**
	 * Returns the first segment's first point plus each segment's last point, not the full
	 * geometry; three segments give four points.
	 */
	public List<Location> getPoints() {
		List<Location> geoPoints = new ArrayList<>();
		geoPoints.add(this.segments.get(0).getFirstPoint());
		for (RouteSegment r : this.segments) {
			geoPoints.add(r.getLastPoint());
		}
		return geoPoints;
	}

	/**
	 * A crossing position that remembers its nearest polyline segment. segmentIndex stays -1,
	 * distance stays at Float.MAX_VALUE and projected stays null until projectOnto finds a
	 * segment.
	 */
	static private class IndexedLocation extends Location implements
			java.lang.Comparable {

		private int segmentIndex;
		private float distance;
		private Location projected;

		public IndexedLocation(Location loc) {
			super("INDEXED");
			this.set(loc);
			segmentIndex = -1;
			distance = Float.MAX_VALUE;
		}

		public int getSegmentIndex() {
			return this.segmentIndex;
		}

		public int compareOrder(@NonNull IndexedLocation other) {
			return (segmentIndex < other.segmentIndex) || ((segmentIndex == other.segmentIndex) && (distance < other.distance))
					? -1
					: +1;
		}

		public void projectOnto(int i, Location p, Location r) {
			Location proj = GeoUtils.projectOntoSegment(this, p, r);
			float newDistance = GeoUtils.distanceBetween(this, proj);
			// Because of <=, a tie goes to the later segment.
			if (newDistance <= distance) {
				distance = newDistance;
				projected = proj;
				segmentIndex = i + 1;

				// snap to the segment end when it lies close by
				float dist = GeoUtils.distanceBetween(this, r);
				// Setting distance to 0 means only a later segment at distance 0 can still replace
				// the snapped point.
				if ((newDistance < dist) && (dist < 5.0f)) {
					projected = r;
					distance = 0;
				}
			}
		}

		public Location getProjected() {
			return this.projected;
		}

		@Override
		public int compareTo(@NonNull Object another) {
			return compareOrder((IndexedLocation) another);
		}

	}
}
