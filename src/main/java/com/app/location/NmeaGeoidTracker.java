/*
 * Listens to raw NMEA sentences, takes position and geoidal separation from GGA sentences and
 * passes each result to the inherited altitude fixer. At most one fix per five minutes is also
 * written to GeoidFixStore and, when wear support is on, sent through WearDataClient under
 * "/geoid_correction". start must run before any sentence arrives and before loadStoredFix,
 * because it creates the store and the data client; stop unregisters the listener and disconnects.
 */
package com.app.location;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.location.OnNmeaMessageListener;
import android.util.Log;

import com.app.wear.WearDataClient;
import com.app.wear.WearDataRequest;

import java.util.concurrent.TimeUnit;

public class NmeaGeoidTracker extends GeoidAltitudeFixer implements
		OnNmeaMessageListener {
	private static final String TAG = NmeaGeoidTracker.class.getName();

	private GeoidFixStore store;
	private GeoidFix lastFix;
	/**
	 * Null means the constructor made no choice; start then sets it to whether the device has GPS.
	 */
	private Boolean wearEnabled = null;

	private WearDataClient dataSender;

	public NmeaGeoidTracker() {
	}

	public NmeaGeoidTracker(boolean isWearEnabled) {
		wearEnabled = isWearEnabled;
	}

	// converts an NMEA "ddmm.mmmm" value and its hemisphere to signed degrees
	private double parseCoordinate(String value, String hemisphere) {
		if (value == null || hemisphere == null || value.equals("")
				|| hemisphere.equals("")) {
			return Double.NaN;
		}
		// Example: "4807.038" with "N" gives 48 degrees plus 7.038 minutes, which is 48 + 0.07038
		// / 0.6 = 48.1173. A hemisphere other than N, S, E or W gives NaN, and a non-numeric value
		// throws, which onNmeaReceived catches.
		double parsed = Double.parseDouble(value);
		double deg = Math.floor(parsed / 100);
		double minutes = (parsed / 100 - deg) / 0.6;
		double result = Double.NaN;
		if (hemisphere.equals("S") || hemisphere.equals("W")) {
			result = -1.0 * (deg + minutes);
		} else if (hemisphere.equals("N") || hemisphere.equals("E")) {
			result = deg + minutes;
		}
		return result;
	}

	private GeoidFix parseGgaSentence(long timeMillis, String sentence) {
		GeoidFix geoidFix = null;
		// Only sentences starting with "$GPGGA" are read; every other sentence yields null.
		if (sentence.startsWith("$GPGGA")) {
			String[] tokens = sentence.split(",");
			if (tokens.length > 15) {
				return null;
			}
			if (tokens[2].isEmpty() || tokens[3].isEmpty()) {
				return null;
			}
			double latitude = parseCoordinate(tokens[2], tokens[3]);
			if (tokens[4].isEmpty() || tokens[5].isEmpty()) {
				return null;
			}
			double longitude = parseCoordinate(tokens[4], tokens[5]);
			if (Double.isNaN(latitude) || Double.isNaN(longitude)) {
				return null;
			}
			// geoidal separation field
			String token = tokens[11];

			if (token != null && token.length() > 0) {
				try {
					double geoidSeparation = Double.parseDouble(token);
					geoidFix = new GeoidFix(latitude, longitude,
							geoidSeparation, timeMillis);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}

		}
		return geoidFix;
	}

	private boolean shouldStoreFix(GeoidFix fix) {
		if (fix == null) {
			return false;
		}
		// Storage is throttled by NMEA time. If the last stored fix is at 1,000,000 ms, a fix at
		// 1,200,000 ms is not stored, but one at 1,300,000 ms is.
		return lastFix == null
				|| ((fix.timestamp - lastFix.timestamp) >= TimeUnit.MINUTES.toMillis(5));
	}

	/**
	 * Reads the persisted fix only while nothing has been stored in this session, so altitudes can
	 * be corrected before the first new GGA sentence.
	 */
	public void loadStoredFix() {
		if (lastFix == null) {
			lastFix = store.loadFix();
			updateGeoidFix(lastFix);
		}
	}

	public void start(Context context) {
		store = new GeoidFixStore(context);

		final boolean hasGps = context.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_LOCATION_GPS);

		if (hasGps) {
			LocationManager locationManager = (LocationManager) context
					.getSystemService(Context.LOCATION_SERVICE);
			locationManager.addNmeaListener(this);
		}

		if (wearEnabled == null) {
			wearEnabled = hasGps;
		}

		if (wearEnabled) {
			dataSender = new WearDataClient(context);
			dataSender.connect();
		}

	}

	public void stop(Context context) {
		final boolean hasGps = context.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_LOCATION_GPS);

		if (hasGps) {
			LocationManager locationManager = (LocationManager) context
					.getSystemService(Context.LOCATION_SERVICE);
			locationManager.removeNmeaListener(this);
		}
		if (dataSender != null) {
			dataSender.disconnect();
		}
	}

	@Override
	public void onNmeaMessage(String message, long timestamp) {
		onNmeaReceived(timestamp, message);
	}

	public void onNmeaReceived(long timestamp, String nmea) {

		try {
			GeoidFix fix = parseGgaSentence(timestamp, nmea);
			if (fix != null) {
				Log.d(TAG, "created geoidfix: " + fix.toString());
				Log.d(TAG, "nmea-ts: " + timestamp + ", current: "
						+ System.currentTimeMillis());

				// The in-memory fix is updated for every parsed sentence, while the store write
				// and the wear send wait for shouldStoreFix.
				updateGeoidFix(fix);

				if (shouldStoreFix(fix)) {
					store.saveFix(fix);
					lastFix = fix;

					Log.d(TAG, "updated geoidfix in storage");

					if (wearEnabled) {
						WearDataRequest request = new WearDataRequest(dataSender,
								"/geoid_correction");
						request.getDataMap().putDouble("latitude", lastFix.latitude);
						request.getDataMap().putDouble("longitude",
								lastFix.longitude);
						// The geoidal separation is sent under the "altitude" key.
						request.getDataMap().putDouble("altitude",
								lastFix.geoidalSeparation);
						request.getDataMap().putLong("timestamp", lastFix.timestamp);
						request.send();
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "onNmeaReceived: " + e.getMessage());
			e.printStackTrace();
		}

	}
}
