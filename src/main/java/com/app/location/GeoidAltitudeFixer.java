/*
 * Keeps the newest geoid fix that subclasses pass to updateGeoidFix, and uses it to turn a
 * Location's altitude into height above the geoid by subtracting the geoidal separation.
 * applyAltitudeFix edits the Location in place and sets a flag in its extras, so a later call on
 * the same object leaves the altitude alone. A fix is used if its time is close to the location's
 * time or if it was taken near the location.
 */
package com.app.location;

import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import java.util.concurrent.TimeUnit;

/**
 * Corrects location altitudes by the geoidal separation of the most recent
 * geoid fix.
 */
public abstract class GeoidAltitudeFixer {
	private static final String TAG = GeoidAltitudeFixer.class.getName();

	/**
	 * Newest fix seen so far. It stays null until the first one arrives, and while it is null no
	 * correction is made.
	 */
	private GeoidFix geoidFix;

	private void markFixApplied(Location location) {
		// setExtras stores a copy, so the flag is written through getExtras()
		if (location.getExtras() == null) {
			location.setExtras(new Bundle());
		}
		location.getExtras().putBoolean("geoid_fix_applied", true);
	}

	private boolean isFixApplied(Location location) {
		Bundle extras = location.getExtras();
		if (extras != null)
			return extras.getBoolean("geoid_fix_applied", false);
		return false;
	}

	/**
	 * Example: an altitude of 120 m with a separation of 47 m gives 73 m. The flag then stops a
	 * repeated call from turning it into 26 m.
	 */
	public void applyAltitudeFix(Location location) {
		if (location == null || !location.hasAltitude()
				|| isFixApplied(location) || geoidFix == null) {
			Log.d(TAG, "Altitude fix not applied: location is null "
					+ "or has no altitude or geoidfix is missing");
			return;
		}

		Log.d(TAG,
				"trying to apply altitude fix: altitude=" + location.getAltitude()
				+ ", geoidal_separation=" + geoidFix.geoidalSeparation);
		
		// the fix is valid for one hour, or within 50 km of where it was taken
		if (Math.abs(location.getTime() - geoidFix.timestamp) < TimeUnit.HOURS.toMillis(1)) {
			location.setAltitude(location.getAltitude() - geoidFix.geoidalSeparation);
			markFixApplied(location);
			Log.d(TAG, "Applied altitude fix (time-based): new altitude="
					+ location.getAltitude());
		} else {
			float[] distance = new float[1];
			// distanceBetween writes the distance in metres into distance[0].
			Location.distanceBetween(geoidFix.latitude, geoidFix.longitude,
					location.getLatitude(), location.getLongitude(), distance);
			if (distance[0] <= 50000) {
				location.setAltitude(location.getAltitude() - geoidFix.geoidalSeparation);
				markFixApplied(location);
				Log.d(TAG, "Applied altitude fix (distance="+distance[0]+"): new altitude="
						+ location.getAltitude());
			} else {
				Log.d(TAG,
						"Altitude fix not applied: geoidfix is no more valid");
			}
		}
	}

	protected void updateGeoidFix(GeoidFix fix) {
		if (fix == null)
			return;
		// Only a strictly newer timestamp replaces the current fix, so a fix with an equal
		// timestamp keeps the older one.
		if (geoidFix == null || geoidFix.timestamp < fix.timestamp)
			geoidFix = fix;
	}
}
