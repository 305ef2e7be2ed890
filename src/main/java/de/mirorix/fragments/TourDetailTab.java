/*
 * Tabs of a tour detail view, with a case-insensitive name lookup that returns null for unknown or
 * null names.
 */
package de.mirorix.fragments;

import java.util.Locale;

public enum TourDetailTab {
	DETAILS, MAP, IMAGES, ELEVATIONPROFILE, OFFLINE, LIFTS, TRACK_STATISTIC, WAYPOINTS, TOUR, TOUR_STATISTIC;

	public static TourDetailTab fromName(String value) {
		TourDetailTab result = null;
		try {
			result = TourDetailTab.valueOf(value.toUpperCase(Locale.US));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
