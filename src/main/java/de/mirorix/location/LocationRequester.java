/*
 * Gets a location for an activity. If the tracker already has one, the callback receives it at
 * once. Otherwise a one-shot listener is registered with GPS, or with the network provider when
 * GPS is off, while a cancelable progress dialog shows. The listener dismisses the dialog and
 * reports, and canceling the dialog removes the listener. Set the callback before requesting.
 */
package de.mirorix.location;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.location.LocationManager;
import android.widget.Toast;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.application.MyApplication;

public class LocationRequester {

	/**
	 * Package-visible so SingleLocationListener can dismiss it when a fix arrives.
	 */
	ProgressDialog progressDialog;

	private Activity activity;

	private LocationCallback callback;

	public LocationRequester(Activity activity) {
		this.activity = activity;
	}

	final void notifyCallback() {

		if (callback != null) {
			callback.onLocationFound(LocationTracker.getInstance().getLocation());
		}
	}

	public void requestLocation() {

		if (LocationTracker.getInstance().hasLocation()) {
			notifyCallback();
		} else {
			LocationManager locationManager = (LocationManager) activity
					.getSystemService(Context.LOCATION_SERVICE);
			boolean gpsat = LocationTracker.getInstance().isGpsEnabled();
			boolean networkProv = LocationTracker.getInstance().isNetworkEnabled();
			// With both providers off, only a toast appears and the callback is never called.
			if (!gpsat && !networkProv) {
				Toast.makeText(activity, R.string.GPS_ist_deaktiviert_,
						Toast.LENGTH_SHORT).show();
			} else {
				SingleLocationListener listener =
						new SingleLocationListener(this, locationManager);
				locationManager.requestLocationUpdates(gpsat ? "gps"
						: "network", 0L, 0.0F, listener);
				progressDialog = ProgressDialog.show(activity,
													 "", MyApplication.
																	  getResourceString(
																			  R.string.Standort_wird_bestimmt___),
													 true, true,
													 new LocationCancelListener(this, locationManager, listener));
			}
		}
	}

	public void setCallback(LocationCallback callback) {
		this.callback = callback;
	}

}
