package de.mirorix.location;

import android.location.Location;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.application.MyApplication;
import de.mirorix.objects.GPXWaypoint;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.util.UnitConversions;

public abstract class DistanceUtils {

	/**
	 * get the distance to a given Point. uses the current position. returns
	 * Float.MAX_VALUE if no location is available
	 * 
	 * @param to
	 *            Object with valid Latitude and longitude values
	 * @return in m
	 */
	public static float distanceToPoi(final TourOrPoi to) {
		// Float.MAX_VALUE is the sentinel that formatDistanceToPoi checks for.
		float distance = Float.MAX_VALUE;
		final Location userLoc = LocationTracker.getInstance().getLocation();

		// Coordinates of exactly 0/0 are treated as having no position.
		if (userLoc != null && (to.getLongitude() != 0 || to.getLatitude() != 0)) {
			Location loc = new Location("tmp");
			loc.setLongitude(to.getLongitude());
			loc.setLatitude(to.getLatitude());
			distance = userLoc.distanceTo(loc);
		}
		return distance;
	}

	/**
	 * Copies only latitude and longitude; no altitude or time.
	 */
	public static Location toLocation(final GPXWaypoint waypoint) {
		Location l = new Location("Waypoint");
		l.setLatitude(waypoint.getLatitude());
		l.setLongitude(waypoint.getLongitude());
		return l;
	}

	/**
	 * @return string in the form "xx.x km" if >= 1000M, else "x m"
	 */
	public static String formatDistance(double meter) {
		String distanceStr;
		double distance = meter;
		if (distance >= 1000d) {
			// Rounds to one decimal kilometre, e.g. 1234 m gives round(12.34) = 12, then 1.2,
			// shown as "1.2 km". 12000 m gives "12.0 km".
			distance = Math.round(distance / 100d) / 10d;
			distanceStr = Double.toString(distance) + " km";
		} else {
			distanceStr = Integer.toString(UnitConversions.round(distance)) + " m";
		}
		return distanceStr;
	}

	public static String formatDistance(Location fromLoc, Location toLoc) {
		String strResult;
		if (fromLoc == null || toLoc == null) {
			// A missing location on either side yields the Keine_Angabe string.
			strResult = MyApplication.getResourceString(R.string.Keine_Angabe);
		} else {
			double distance = fromLoc.distanceTo(toLoc);
			strResult = formatDistance(distance);
		}
		return strResult;
	}

	/**
	 * returns a string containing the distance to the given POI or the k_A_
	 * string if no current position is available
	 */
	public static String formatDistanceToPoi(TourOrPoi poi) {
		float distanceToPoi = distanceToPoi(poi);
		// Exact comparison works because distanceToPoi returns the constant itself when no
		// distance is known.
		if (distanceToPoi == Float.MAX_VALUE) {
			return MyApplication.getResourceString(R.string.k_A_);
		} else {
			return formatDistance(distanceToPoi);
		}
	}
}
