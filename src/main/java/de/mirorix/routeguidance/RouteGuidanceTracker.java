package de.mirorix.routeguidance;

import android.location.Location;

import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import de.mirorix.location.LocationTracker;
import de.mirorix.tracking.TrackRecorder;
import de.mirorix.util.Distance;
import de.mirorix.util.DistanceFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Route guidance tracking logic.
 * Manages the route model, position tracking, and distance calculations,
 * and builds the map overlay options for them.
 */
public class RouteGuidanceTracker {

	/**
	 * The current segment and the nearest point on it are refreshed together in updatePosition.
	 */
	private Route route;
	private RouteSegment segment;
	private Location position;
	private Location nearestPoint;
	/**
	 * This is the direction of travel along the route. It picks which neighbour counts as "next"
	 * and which way distances are measured.
	 */
	private boolean forward;
	private String routeName;

	private TrackRecorder tracker;

	public RouteGuidanceTracker(String routeName) {
		this.routeName = routeName;
		this.forward = true;
		// Start from the last known location so the marker can be shown before the first update.
		position = LocationTracker.getInstance().getLocation();
	}

	/**
	 * Computes the turn direction at the boundary of the given segment.
	 * Returns null if segment is null or has no points.
	 * Returns TurnDirection.TARGET if there is no neighbor (end of route).
	 */
	private TurnDirection computeState(RouteSegment segment) {
		if (segment != null && segment.getPoints().size() >= 1) {
			RouteSegment next = segment.getNeighbor(forward);

			if (next == null) {
				return TurnDirection.TARGET;
			} else {
				List<Location> line1 = segment.getPoints();
				List<Location> line2 = next.getPoints();
				// Both lines are reversed so they run in the direction of travel before the turn
				// angle is measured.
				if (!forward) {
					Collections.reverse(line1);
					Collections.reverse(line2);
				}
				return TurnDirection.fromAngle(GeoUtils.totalTurnAngle(line1, line2));
			}
		} else {
			return null;
		}
	}

	/**
	 * This is true only if the next segment is shorter than 51 m and the distance left on this one
	 * plus that length is under 101 m. For example, 40 m left + 50 m gives 90, so true; 60 m left
	 * + 50 m gives 110, so false.
	 */
	private boolean isWithinNextWindow() {
		RouteSegment nextSegment = segment != null ? segment
				.getNeighbor(forward) : null;
		if (nextSegment != null) {
			float distanceAlong = getDistanceAlongSegment();
			float length = nextSegment.getLength();
			return length < 51 && (distanceAlong + length) < 101;
		}
		return false;
	}

	/**
	 * Advance when the following segment is closer to the position than the current one.
	 */
	private boolean shouldAdvanceSegment() {
		RouteSegment nextSegment = segment != null ? segment
				.getNeighbor(forward) : null;
		return nextSegment != null
				&& nextSegment.distanceTo(position) < segment
						.distanceTo(position);
	}

	// --- Public API: route model ---

	public void setRoute(RouteData routeDate) {
		this.route = new Route(routeDate);
	}

	public PolylineOptions createRoutePolyline() {
		return RouteOverlays.createRouteLine(routeName);
	}

	// --- Public API: position tracking ---

	/**
	 * Updates position tracking. Returns true if there is a route and a valid
	 * position.
	 */
	public boolean updatePosition(TrackRecorder trackRecorder) {
		if (route == null) {
			return false;
		}

		// Take the recorder's current location if it has one
		if (trackRecorder != null && trackRecorder.getCurrentLocation() != null) {
			this.tracker = trackRecorder;
			position = trackRecorder.getCurrentLocation();
		}

		if (position == null) {
			return false;
		}

		if (segment != null) {
			// This may skip several short segments in one update.
			while (shouldAdvanceSegment()) {
				segment = segment.getNeighbor(forward);
			}
			if (segment != null) {
				nearestPoint = segment.getNearestPoint(position);
			}
		}

		// When there is no segment or the position is more than 40 m from the nearest point,
		// search the whole route again.
		if (segment == null
				|| GeoUtils.distanceBetween(position, nearestPoint) > 40) {
			segment = route.findSegment(position);
			if (segment != null) {
				nearestPoint = segment.getNearestPoint(position);
			}
		}

		// Copy the position's bearing to the nearest point on the route
		if (nearestPoint != null) {
			// A marker snapped to the route keeps the device heading.
			nearestPoint.setBearing(position.getBearing());
		}

		return true;
	}

	// --- Public API: overlay data ---

	public ArrayList<MarkerOptions> getCrossingMarkers() {
		if (route != null) {
			return RouteOverlays.createCrossingMarkers(route.getPoints());
		}
		return null;
	}

	public PolylineOptions createPositionLine() {
		if (position != null && nearestPoint != null && isOffRoute()) {
			return RouteOverlays.createLineBetween(position, nearestPoint);
		}
		return null;
	}

	public MarkerOptions createPositionMarker() {
		Location location;

		// Within 15 m the marker snaps onto the route.
		if (GeoUtils.distanceBetween(position, nearestPoint) < 15) {
			location = nearestPoint;
		} else {
			location = position;
		}

		// Fallback: show marker at route start if no position available
		if (location == null) {
			// This needs a route with at least one point.
			location = route.getPoints().get(0);
		}

		return RouteOverlays.createPositionMarker(location);
	}

	public PolylineOptions createTrackLine() {
		if (segment != null) {
			return RouteOverlays.createTrackLine(segment.getPoints());
		}
		return null;
	}

	// --- Public API: state queries ---

	public boolean hasPosition() {
		return position != null;
	}

	public double getTrackedDistance() {
		if (tracker != null) {
			return tracker.getDistance();
		}
		return 0.0;
	}

	public int getTrackerCount() {
		if (tracker != null) {
			return tracker.getMovementSeconds();
		}
		return 0;
	}

	/**
	 * Returns remaining distance in meters: distance along current segment
	 * + lengths of all remaining segments.
	 */
	public double getRemainingDistance() {
		if (route == null) {
			return 0.0;
		}

		if (position == null || segment == null) {
			// Without a position or segment, the whole route length counts as remaining.
			return route.getLength();
		}

		double distance = segment.distanceAlongRoute(position, forward);

		RouteSegment next = segment.getNeighbor(forward);
		while (next != null) {
			distance += next.getLength();
			next = next.getNeighbor(forward);
		}

		return distance;
	}

	public boolean isOffRoute() {
		// More than 25 m counts as off route. Between 15 and 25 m the marker is not snapped, but
		// no off-route line is drawn.
		return GeoUtils.distanceBetween(position, nearestPoint) > 25;
	}

	/** Distance from current position to nearest point on route, rounded to 5m. */
	public Distance getOffRouteDistance() {
		double dist = GeoUtils.distanceBetween(position, nearestPoint);
		return DistanceFormatter.roundToStep(dist, 5.0);
	}

	/** Distance along current segment, rounded to 5m. */
	public Distance getNextSegmentDistance() {
		if (segment != null) {
			return DistanceFormatter.roundToStep(getDistanceAlongSegment(), 5.0);
		}
		return null;
	}

	/** Length of next segment, rounded to 5m. Only if within windowed range. */
	public Distance getNextSegmentLength() {
		if (isWithinNextWindow()) {
			RouteSegment next = segment != null ? segment
					.getNeighbor(forward) : null;
			if (next != null) {
				return DistanceFormatter.roundToStep(next.getLength(), 5.0);
			}
		}
		return null;
	}

	public TurnDirection getCurrentState() {
		return computeState(segment);
	}

	public TurnDirection getNextState() {
		if (isWithinNextWindow()) {
			RouteSegment next = segment != null ? segment
					.getNeighbor(forward) : null;
			return computeState(next);
		}
		return null;
	}

	protected float getDistanceAlongSegment() {
		if (segment != null) {
			return segment.distanceAlongRoute(position, forward);
		}
		return 0;
	}

	protected float getSpeed2() {
		if (tracker != null && tracker.getLastPoint() != null
				&& tracker.getLastPoint().hasSpeed()) {
			return tracker.getLastPoint().getSpeed();
		}
		// NaN means "no speed known" to isNearTurn.
		return Float.NaN;
	}

	public RouteSegment getSegment() {
		return segment;
	}

	/**
	 * Whether the current position is approaching a turn (within ~5 seconds).
	 */
	public boolean isNearTurn() {
		// The time to the turn is distance / speed (m/s) * 1000, in milliseconds. For example, 30
		// m at 10 m/s gives 3000, so true. A speed of 0 gives an infinite time, so false, unless
		// the distance is also 0.
		float speed = getSpeed2();
		if (!Float.isNaN(speed)) {
			long pointInSeconds = Math.round(getDistanceAlongSegment()
					/ speed * 1000.0);
			return pointInSeconds <= 5000;
		}
		// Without a speed, fall back to a 20 m threshold.
		return getDistanceAlongSegment() <= 20;
	}
}
