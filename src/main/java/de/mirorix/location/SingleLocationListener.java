package de.mirorix.location;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * Receives a single location update and reports it to the requester.
 *
 */
class SingleLocationListener implements LocationListener {

	/**
	 * Notification target.
	 */
	final LocationRequester requester;

	/**
	 * Manager this listener is registered with.
	 */
	final LocationManager locationManager;

	/**
	 * @param locationHelper  Notification target
	 * @param locationManager Manager this listener is registered with
	 */
	SingleLocationListener(LocationRequester locationHelper,
						   LocationManager locationManager) {
		this.requester = locationHelper;
		this.locationManager = locationManager;
	}

	@Override
	public void onLocationChanged(Location location) {
		// Stored in the tracker first, because notifyCallback reads the location from there.
		LocationTracker.getInstance().updateLocation(location);
		// Unregisters after the first fix, so this listener delivers only one location.
		locationManager.removeUpdates(this);
		// The dialog may already be gone through cancel or dismiss.
		if (requester.progressDialog != null && requester.progressDialog.isShowing()) {
			requester.progressDialog.dismiss();
		}
		requester.notifyCallback();
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

}
