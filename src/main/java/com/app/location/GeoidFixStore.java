/*
 * Stores one geoid fix as four separate preference values and rebuilds it on load, so only the
 * last saved fix survives.
 */
package com.app.location;

import android.content.Context;

import com.drasator.common.BasePrefs;

public class GeoidFixStore extends BasePrefs {
	public GeoidFixStore(Context context) {
		super(context, "LOCATION_PREFERENCES");
	}

	/**
	 * Each call overwrites all four keys. The fix must not be null, because its fields are read
	 * directly.
	 */
	public void saveFix(GeoidFix fix) {
		putDouble("geoid_correction_latitude", fix.latitude);
		putDouble("geoid_correction_longitude", fix.longitude);
		putDouble("geoid_correction_geoidal_separation", fix.geoidalSeparation);
		putLong("geoid_correction_timestamp", fix.timestamp);
	}

	public GeoidFix loadFix() {
		GeoidFix fix = null;

		// NaN for the doubles and 0 for the timestamp mark a value as missing. If any value is
		// missing, loadFix returns null instead of a partial fix.
		double latitude = getDouble("geoid_correction_latitude", Double.NaN);
		double longitude = getDouble("geoid_correction_longitude", Double.NaN);
		double geoidal_separation = getDouble(
				"geoid_correction_geoidal_separation", Double.NaN);
		long timestamp = getLong("geoid_correction_timestamp", 0);

		if (!Double.isNaN(latitude) && !Double.isNaN(longitude)
				&& !Double.isNaN(geoidal_separation) && timestamp != 0) {
			fix = new GeoidFix(latitude, longitude,
					geoidal_separation, timestamp);
		}
		return fix;
	}
}
