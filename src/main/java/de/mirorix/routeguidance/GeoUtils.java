package de.mirorix.routeguidance;

import android.location.Location;

import java.util.List;

/**
 * This class defines utility method for helping with geographic problems.
 */
public class GeoUtils {
    /**
     * Normalizes a true north angle in degree to lie between -180 and 180 degree.
     *
     * @param angle
     *      The angle to normalize.
     * @return The normalized angle.
     */
    private static float normalizeAngle(float angle) {
        // Wraps by one turn only, so inputs between -540 and 540 end up between -180 and 180. For
        // example, 270 becomes -90.
        if (angle > 180.0) {
            angle -= 360.0;
        } else if (angle < -180.0) {
            angle += 360.0;
        }
        return angle;
    }

    /**
     * Determines the length of a path starting from the index 'from' to the index 'to' of a given
     * {@link List} of {@link Location}.
     * @param from
     *      The index of the first location of that {@link List} to start from.
     * @param to
     *      The index of the last location on that {@link List}, inclusively.
     * @param locations
     *      The {@link List} of {@link Location} to get the location of.
     * @return
     *      The length of the path or 0.0 if 'from' and 'to' are equal or the given {@link List} is
     *      empty.
     */
    private static float pathLength(int from, int to, List<Location> locations) {
        float length = 0.0f;
        // Sums consecutive legs from index from to index to. When from >= to the result is 0,
        // which also covers an empty list through size() - 1.
        for (int i = from; i < to; ++i)
            length += distanceBetween(locations.get(i), locations.get(i + 1));
        return length;
    }

    /**
     * Determines the length of a path starting from the index 'from' to the end of the given {@link
     * List} of {@link Location}.
     *
     * @param from
     *      The index of the location to start the calculation from.
     * @param locations
     *      The {@link List} of {@link Location} to get the location of.
     * @return
     *      The length of the path or 0.0 if 'from' is pointing at the last location or the given
     *      {@link List} is empty.
     */
    public static float pathLengthFrom(int from, List<Location> locations) {
        return pathLength(from, locations.size() - 1, locations);
    }

    /**
     * This method calculates the distance between to {@link Location}s. If at least one {@link
     * Location} is {@code null}, the {@link Float#MAX_VALUE} will be returned.
     *
     * @param loc1
     *      The first {@link Location}.
     * @param loc2
     *      The second {@link Location}.
     * @return
     *      The distance between the two points or {@link Float#MAX_VALUE} if at least one {@link
     *      Location} is {@code null}.
     */
    public static float distanceBetween(Location loc1, Location loc2) {
        // Float.MAX_VALUE keeps a null point from winning any minimum-distance search.
        return loc1 != null && loc2 != null ? loc1.distanceTo(loc2) : Float.MAX_VALUE;
    }

    /**
     * This method calculates the total turn angle when connecting two route segments.
     *
     * @param leadIn
     *      The {@link List} of {@link Location}s leading into the turn.
     * @param turn
     *      The {@link List} of {@link Location}s defining the actual turn.
     * @return
     *      The total turn angle in degrees.
     */
    public static float totalTurnAngle(List<Location> leadIn, List<Location> turn) {
        float angle = 0.0f;

        Location x, y, z;
        // Walk back along the lead-in until a point lies at least 10 meters before the turn.
        y = turn.get(0);
        // Needs at least two lead-in points and one turn point. Index size() - 2 skips the last
        // lead-in point. The walk stops at index 0 even if that point is closer than 10 m.
        int i = leadIn.size() - 2;
        x = leadIn.get(i);
        while (distanceBetween(x, y) < 10 && i > 0) {
            --i;
            x = leadIn.get(i);
        }

        // Walk forward along the turn until a point lies at least 10 meters after its start.
        int j = Math.min(turn.size() - 1, 1);
        // With a single turn point, j is 0 and the turn list adds no angle.
        z = turn.get(j);
        while (distanceBetween(y, z) < 10 && j < turn.size() - 1) {
            ++j;
            z = turn.get(j);
        }

        // Adds the angle at each lead-in vertex from i + 1 to size() - 2, so bends inside the 10 m
        // window count toward the total.
        for (int k = i; k < leadIn.size() - 2; ++k) {
            x = leadIn.get(k);
            y = leadIn.get(k + 1);
            z = leadIn.get(k + 2);
            angle += turnAngleAt(x, y, z);
        }

        // The corner itself, between the second-to-last lead-in point and the first two turn
        // points.
        if (turn.size() > 1) {
            x = leadIn.get(leadIn.size() - 2);
            y = turn.get(0);
            z = turn.get(1);
            angle += turnAngleAt(x, y, z);
        }

        // Adds the angles at turn points 1 to j - 1.
        for (int l = 0; l < j - 1; ++l) {
            x = turn.get(l);
            y = turn.get(l + 1);
            z = turn.get(l + 2);
            angle += turnAngleAt(x, y, z);
        }

        // The sum wraps once. For example, two 100 degree bends give 200, which comes out as -160.
        return normalizeAngle(angle);
    }

    /**
     * This method projects a {@link Location} (point) onto a line segment described by an origin
     * {@link Location} and an end {@link Location}.
     *
     * @param p
     *      The point to project onto the line segment.
     * @param o
     *      The origin {@link Location} of the line segment.
     * @param e
     *      The end {@link Location} of the line segment.
     * @return
     *      The new {@link Location} but on the line segment or the nearest endpoint of the line
     *      segment.
     */
    public static Location projectOntoSegment(Location p, Location o, Location e) {
        double p_lat = p.getLatitude() * (1000000.0); // deg -> (deg * 10^6)
        double p_lon = p.getLongitude() * (1000000.0);  // deg -> (deg * 10^6)
        double o_lat = o.getLatitude() * (1000000.0); // deg -> (deg * 10^6)
        double o_lon = o.getLongitude() * (1000000.0);  // deg -> (deg * 10^6)
        double e_lat = e.getLatitude() * (1000000.0); // deg -> (deg * 10^6)
        double e_lon = e.getLongitude() * (1000000.0);  // deg -> (deg * 10^6)

        // s is the squared segment length in scaled degrees. Segments shorter than 1 m return the
        // origin, so u is never divided by a near-zero value.
        double s = Math.pow(o_lat - e_lat, 2) + Math.pow(o_lon - e_lon, 2);
        if (s == 0 || distanceBetween(o, e) < 1.0f)
            return o;

        // u is the fraction along o to e where the perpendicular from p lands, treating latitude
        // and longitude as plane coordinates. For example, u = 0.25 gives the point a quarter of
        // the way from o.
        double u = ((p_lat - o_lat) * (e_lat - o_lat) + (p_lon - o_lon) * (e_lon - o_lon)) / s;
        if (u < 0.0) {
            // Endpoints are returned as the same instances, not copies.
            return o;
        } else if (u > 1.0) {
            return e;
        } else {
            // Only latitude, longitude and altitude are interpolated; other fields keep the
            // Location defaults.
            Location r = new Location("PLUMB");
            r.setLatitude(o.getLatitude() + (e.getLatitude() - o.getLatitude()) * u);
            r.setLongitude(o.getLongitude() + (e.getLongitude() - o.getLongitude()) * u);
            r.setAltitude(o.getAltitude() + (e.getAltitude() - o.getAltitude()) * u);
            return r;
        }
    }

    /**
     * This method calculates the nearest {@link Location} on a given path.
     *
     * @param loc
     *      The {@link Location} to find the nearest location on the path.
     * @param path
     *      The path to calculate the position of the loc.
     * @return
     *      The nearest {@link Location} of loc on the path, or {@code null} if path is empty.
     */
    public static Location nearestPointOnPath(Location loc, List<Location> path) {
        Location nearestLoc = null;
        if (path.size() > 1) {
            float minDistance = Float.MAX_VALUE;
            for (int i = 0; i < path.size() - 1; i++) {
                Location p = projectOntoSegment(loc, path.get(i), path.get(i + 1));
                float distance = distanceBetween(loc, p);
                // The strict comparison keeps the earliest sub-segment on ties.
                if (distance < minDistance) {
                    minDistance = distance;
                    nearestLoc = p;
                }
            }
        } else if (path.size() == 1) {
            // A single point is returned as is, and an empty path gives null.
            nearestLoc = path.get(0);
        }
        return nearestLoc;
    }

    /**
     * This method checks whether all {@link Location}s on a given path currently lie on the same
     * position or not.
     *
     * @param path
     *      The path to check.
     * @return
     *      {@code true} if all points lie on the same position, otherwise {@code false}.
     */
    public static boolean allPointsCoincide(List<Location> path) {
        // Empty and single-point paths count as coinciding; a null point counts as distinct.
        for (int i = 0; i < path.size() - 1; i++)
            if (distanceBetween(path.get(i), path.get(i + 1)) > 0.0f)
                return false;
        return true;
    }

    /**
     * Determines the length of a path starting from the first location to the index 'to' of a
     * given {@link List} of {@link Location}.
     *
     * @param to
     *      The index of the last location on that {@link List}, inclusively.
     * @param locations
     *      The {@link List} of {@link Location} to get the location of.
     * @return
     *      The length of the path or 0.0 if 'to' is pointing at the first location or the given
     *      {@link List} is empty.
     */
    public static float pathLengthTo(int to, List<Location> locations) {
        return pathLength(0, to, locations);
    }

    /**
     * Determines the bearing between two {@link Location}s.
     *
     * @param loc1
     *      The {@link Location} to determine the bearing from.
     * @param loc2
     *      The {@link Location} to determine the bearing to.
     * @return
     *      The bearing in degree.
     */
    private static float bearingBetween(Location loc1, Location loc2) {
        return loc1.bearingTo(loc2);
    }

    /**
     * Determines the nearest distance between a {@link Location} and a line segment described by
     * an origin {@link Location} and an end {@link Location}.
     *
     * @param loc
     *      The point to find the nearest distance to the line segment.
     * @param origin
     *      The origin {@link Location} of the line segment.
     * @param end
     *      The end {@link Location} of the line segment.
     * @return
     *      The distance from the point to its projection onto the line segment.
     */
    public static float distanceToSegment(Location loc, Location origin, Location end) {
        return distanceBetween(loc, projectOntoSegment(loc, origin, end));
    }

    /**
     * Determines the nearest distance between a {@link Location} and a path described by a {@link
     * List} of {@link Location}s. The nearest distance is defined as the minimum distance
     * between the the given position and one of the path's segments.
     *
     * @param loc
     *      The point from which to find the nearest distance to the path.
     * @param path
     *      The path to find the nearest distance to a given point.
     * @return
     *      The distance to the nearest segment or {@link Float#MAX_VALUE} if the given path is
     *      empty or does not contain enough locations to form a segment.
     */
    public static float distanceToPath(Location loc, List<Location> path) {
        float nearestDistance = Float.MAX_VALUE;
        // Paths with fewer than two points leave the result at Float.MAX_VALUE.
        for (int i = 0; i < path.size() - 1; i++) {
            nearestDistance = Math.min(nearestDistance, distanceToSegment(loc, path.get(i), path.get(i + 1)));
        }
        return nearestDistance;
    }

    /**
     * Calculates the total length of a given path.
     *
     * @param path
     *      The {@link List} of {@link Location}s defining the path.
     * @return
     *      The total length of the path or 0.0 if the given path is empty.
     */
    public static float totalLength(List<Location> path) {
        return pathLength(0, path.size() - 1, path);
    }

    /**
     * Calculates the angle of a turn on a waypoint by calculating the bearing between three
     * {@link Location}s which form a turn.
     *
     * @param loc1
     *      The first  location of the turn.
     * @param loc2
     *      The second location of the turn.
     * @param loc3
     *      The third  location of the turn.
     * @return
     *      The turn angle.
     */
    public static float turnAngleAt(Location loc1, Location loc2, Location loc3) {
        // Outgoing bearing minus incoming bearing, so positive means a right turn. Example:
        // incoming 170 and outgoing -170 give -340, which normalizes to 20.
        float bearing1 = bearingBetween(loc2, loc3);
        float bearing2 = bearingBetween(loc1, loc2);
        return normalizeAngle(bearing1 - bearing2);
    }
}
