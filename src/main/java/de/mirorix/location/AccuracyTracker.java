/*
 * Keeps a smoothed location accuracy by feeding each reported accuracy through a SmoothingFilter.
 * Locations without accuracy leave the value, which starts at 0, unchanged.
 */
package de.mirorix.location;

import android.location.Location;

import com.app.orientation.SmoothingFilter;

public class AccuracyTracker {

	private SmoothingFilter filter;
	private float accuracy;

	public AccuracyTracker() {
		filter = new SmoothingFilter(25);
	}

	public float getAccuracy() {
		return accuracy;
	}

	public void updateAccuracy(Location location) {
		if (location != null && location.hasAccuracy()) {
			accuracy = filter.smooth(location.getAccuracy());
		}
	}
}
