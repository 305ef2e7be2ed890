/*
 * Orders located items by straight-line distance from the position LocationTracker held when the
 * comparator was built, nearest first. A zero latitude or longitude counts as unknown, and unknown
 * points sort after known ones. Two unknown points, or no current position at all, compare as
 * equal.
 */
package de.mirorix.sort;

import android.location.Location;

import de.mirorix.location.LocationTracker;

import java.util.Comparator;

public class DistanceComparator<T extends Located> implements Comparator {

	/**
	 * Captured once in the constructor, so later position changes are not seen by this instance.
	 */
	private Location currentLocation = null;
    /**
     * Reused for every comparison instead of allocating new Locations, so one instance must not
     * serve two sorts at once.
     */
    private Location tempLocation1;
    private Location tempLocation2;

    public DistanceComparator() {
		currentLocation = LocationTracker.getInstance().getLocation();
        tempLocation1 = new Location("Temporary1");
        tempLocation2 = new Location("Temporary2");
	}

	public int compareByDistance(T poi1, T poi2) {
		int ret = 0;
		if (currentLocation != null) {
			double lat1 = poi1.getLatitude();
			double lon1 = poi1.getLongitude();
			double lat2 = poi2.getLatitude();
			double lon2 = poi2.getLongitude();
			// Both coordinates must be nonzero, so a point at latitude 0 is treated as unknown.
			if ((lat1 != 0 && lon1 != 0) || (lat2 != 0 && lon2 != 0)) {
				if (lat1 != 0 && lon1 != 0) {
					if (lat2 != 0 && lon2 != 0) {
						float distance1;
						float distance2;
						tempLocation1.setLatitude(lat1);
						tempLocation1.setLongitude(lon1);
						tempLocation2.setLatitude(lat2);
						tempLocation2.setLongitude(lon2);

						distance1 = currentLocation.distanceTo(tempLocation1);
						distance2 = currentLocation.distanceTo(tempLocation2);

						// For 120.5 m against 300 m this yields a negative result, so the nearer
						// item comes first.
						ret = Float.valueOf(distance1).compareTo(distance2);
					} else {
						ret = -1;
					}
				} else {
					ret = 1;
				}
			}
		}
		return ret;
	}

	@Override
	public int compare(Object poi1, Object poi2) {
		return compareByDistance((T) poi1, (T) poi2);
	}
}
