package de.mirorix.location;

import android.location.Location;

/**
 * Callbacks from LocationTracker, registered through addCoarseListener or addFineListener.
 */
public interface LocationObserver {
	/**
	 * receives accepted GPS fixes
	 */
	void onLocationUpdate(Location loc);
	/**
	 * receives accepted GPS fixes and network fixes that are more accurate than the last known location
	 */
	void onAccurateLocation(Location loc);
}
