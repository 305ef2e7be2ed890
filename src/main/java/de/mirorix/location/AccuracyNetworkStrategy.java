/*
 * Accepts a network fix only when the tracker has no last location yet, when the fix has an
 * accuracy and the last one has none, or when its accuracy radius is smaller; accepted fixes reach
 * observers only through onAccurateLocation.
 */
package de.mirorix.location;

import android.location.Location;

class AccuracyNetworkStrategy implements LocationStrategy {

	final LocationTracker tracker;

	AccuracyNetworkStrategy(LocationTracker tracker) {
		this.tracker = tracker;
	}

	@Override
	public void notifyListener(LocationObserver listener, Location loc) {
		listener.onAccurateLocation(loc);
	}

	@Override
	public boolean accept(Location location) {
		return tracker.lastLocation == null || (location.hasAccuracy() && !tracker.lastLocation.hasAccuracy())
				|| (location.hasAccuracy() && tracker.lastLocation.hasAccuracy() && location.getAccuracy() < tracker.lastLocation.getAccuracy());
	}
}
