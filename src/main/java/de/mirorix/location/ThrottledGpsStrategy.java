/*
 * Accepts only non-null GPS fixes that arrive more than 500 ms after the previous GPS fix seen,
 * and sends accepted fixes to both observer callbacks.
 */
package de.mirorix.location;

import android.location.Location;
import android.location.LocationManager;

class ThrottledGpsStrategy implements LocationStrategy {

	private long lastFixMillis;
	final LocationTracker tracker;

	ThrottledGpsStrategy(LocationTracker tracker) {
		this.tracker = tracker;
		lastFixMillis = -1;
	}

	@Override
	public void notifyListener(LocationObserver listener, Location loc) {
		listener.onLocationUpdate(loc);
		listener.onAccurateLocation(loc);
	}

	@Override
	public boolean accept(Location location) {
		if (location == null || !LocationManager.GPS_PROVIDER.equals(location.getProvider())) {
			return false;
		} else {
			long now = System.currentTimeMillis();
			// Rejected fixes also reset the timestamp: fixes at 0, 400 and 800 ms accept only the
			// first. The initial -1 lets the first fix through.
			boolean valid = lastFixMillis < (now - 500);
			lastFixMillis = now;
			return valid;
		}
	}
}
