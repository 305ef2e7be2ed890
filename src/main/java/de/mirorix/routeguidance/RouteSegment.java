package de.mirorix.routeguidance;

import android.location.Location;

import java.util.ArrayList;
import java.util.List;

/**
 * This class represents a route segment which describes a part of a route by a {@link List} of
 * points. It acts as a double chained list for accessing points of a neighboring segment and
 * provides methods to identify its position on the overall route.
 */
public class RouteSegment {
    private RouteSegment previous;
    private RouteSegment next;
    /**
     * addPoint never appends a point equal to the previous one, so no sub-segment added that way
     * has zero length.
     */
    private ArrayList<Location> points = new ArrayList<>();
    // Caches the segment length.
    private float cachedLength;

    /**
     * Determines the distance along the path to a given location. The path can be calculated
     * either to the segment's end or to the segment's beginning.
     *
     * @param loc
     *      The {@link Location} to find the position on the path.
     * @param forward
     *      A value specifying whether to determine the position forwards or backwards.
     * @return
     *      The distance along the path to the nearest point on the path or 0.0 if the path
     *      contains no points.
     */
    public float distanceAlongRoute(Location loc, boolean forward) {
        float distance;
        if (points.size() > 1) {
            float minDistance = Float.MAX_VALUE;
            int pivot = -1;
            for (int i = 0; i < points.size() - 1; i++) {
                float d = GeoUtils.distanceToSegment(loc, points.get(i), points.get(i + 1));
                // Using <= ensures pivot is set even if every distance is Float.MAX_VALUE, and
                // picks the later sub-segment on ties.
                if (d <= minDistance) {
                    pivot = i;
                    minDistance = d;
                }
            }

            Location snappedLoc = GeoUtils.projectOntoSegment(loc, points.get(pivot),
                    points.get(pivot + 1));
            // Beyond 15 m the raw location is measured instead of its projection.
            boolean snapped = GeoUtils.distanceBetween(loc, snappedLoc) < 15.0f;

            // Example: legs A-B of 100 m and B-C of 50 m, location projected 30 m past B. Forward
            // gives 20 + 0 = 20; backward gives 30 + 100 = 130.
            if (forward)
                distance = 0.0f
                        + GeoUtils.distanceBetween(snapped ? snappedLoc : loc,
                                points.get(pivot + 1))
                        + GeoUtils.pathLengthFrom(pivot + 1, points);
            else
                distance = 0.0f
                        + GeoUtils.distanceBetween(snapped ? snappedLoc : loc, points.get(pivot))
                        + GeoUtils.pathLengthTo(pivot, points);
        } else {
            // One point gives the straight-line distance to it; no points give 0.
            distance = points.size() == 1 ? GeoUtils.distanceBetween(loc, points.get(0)) : 0.0f;
        }
        return distance;
    }

    /**
     * This method retrieves the first point of the segment.
     *
     * @return
     *      The first location of that segment.
     */
    public Location getFirstPoint() {
        // Throws IndexOutOfBoundsException on an empty segment, as getLastPoint() does.
        return points.get(0);
    }

    /**
     * This method returns the requested neighbor of a segment.
     *
     * @param previousSegment
     *      The parameter selects whether the previous or the next segment should be
     *      returned.
     * @return
     *      The previous or next segment or {@code null} if the requested neighbor does not
     *      exist.
     */
    public RouteSegment getNeighbor(boolean previousSegment) {
        return previousSegment ? previous : next;
    }

    /**
     * This method adds a new point to the segment.
     *
     * @param p
     *      The new point to add.
     */
    public void addPoint(Location p) {
        if (points.size() == 0 || GeoUtils.distanceBetween(getLastPoint(), p) > 0.0f) {
            points.add(p);
            cachedLength = 0.0f;
        }
    }

    /**
     * This method sets the next segment as linked list to the current segment. Note, that this
     * method will attach the neighbor automatically to the current segment.
     *
     * @param neighbor
     *      The segment to append.
     */
    public void setNext(RouteSegment neighbor) {
        // Links both ways. Passing null clears only next, and the former neighbor keeps its
        // previous link.
        next = neighbor;
        if (neighbor != null)
            neighbor.previous = this;
    }

    /**
     * Indicates the last point of the segment, which is calculated by requesting the end point
     * of the underlying {@link List} of points.
     *
     * @return
     *      The last point of the segment.
     */
    public Location getLastPoint() {
        return points.get(points.size() - 1);
    }

    /**
     * Determines the nearest point on that segment.
     *
     * @param loc
     *      The {@link Location} from which to find the nearest point on the segment.
     * @return
     *      The nearest point on the segment or {@code null} if the segment does not contain
     *      any points.
     */
    public Location getNearestPoint(Location loc) {
        return GeoUtils.nearestPointOnPath(loc, points);
    }

    /**
     * Determines the shortest distance from an initial point to the segment.
     *
     * @param loc
     *      The point to determine the shortest distance to the segment.
     * @return
     *      The distance to the nearest subsegment or {@link Float#MAX_VALUE} if the segment
     *      does not contain enough points to identify at least one subsegment.
     */
    public float distanceTo(Location loc) {
        return GeoUtils.distanceToPath(loc, points);
    }

    /**
     * Retrieves the points which are defining the segment.
     *
     * @return
     *      The {@link List} of {@link Location}s of that segment.
     */
    public List<Location> getPoints() {
        // The live list is returned, so points added through it skip the duplicate check in
        // addPoint.
        return points;
    }

    /**
     * Calculates the length of the segment's path.
     *
     * @return
     *      The length of the segment or 0.0 if the segment contains of just one point.
     */
    public float getLength() {
        // Zero doubles as "not yet computed", so an empty or single-point segment recomputes on
        // every call.
        if (cachedLength == 0.0f)
            cachedLength = GeoUtils.totalLength(points);
        return cachedLength;
    }
}
