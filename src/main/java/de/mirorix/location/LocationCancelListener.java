package de.mirorix.location;

import android.content.DialogInterface;
import android.location.LocationListener;
import android.location.LocationManager;

/**
 * Determines what to do upon progress dialog termination.
 *
 */
class LocationCancelListener implements DialogInterface.OnCancelListener {

	/**
	 * Notification target.
	 */
	final LocationRequester requester;

	/**
	 * Manager the listener is registered with.
	 */
	final LocationManager locationManager;

	/**
	 * Currently registered listener.
	 */
	final LocationListener listener;

	/**
	 * @param locationHelper Notification target.
	 * @param locationManager Manager the listener is registered with.
	 * @param listener Currently registered listener.
	 */
	LocationCancelListener(LocationRequester locationHelper,
			LocationManager locationManager,
			LocationListener listener) {
		this.requester = locationHelper;
		this.locationManager = locationManager;
		this.listener = listener;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		dialog.dismiss();
		// Stops the pending single update, so the requester's callback never fires for this
		// request.
		locationManager.removeUpdates(listener);
	}
}
