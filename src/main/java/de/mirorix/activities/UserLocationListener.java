/*
 * Once the user's location is found, adds it and the DISTANCE sort tab to the given intent, then
 * starts that activity from the region chooser.
 */
package de.mirorix.activities;

import android.content.Intent;
import android.location.Location;

import de.mirorix.location.LocationCallback;
import de.mirorix.util.SortMode;

class UserLocationListener implements LocationCallback {
	final RegionChooserActivity activity;
	final Intent intent;
	
	UserLocationListener(RegionChooserActivity activity, Intent intent) {
		this.activity = activity;
		this.intent = intent;
	}
	
	@Override
	public void onLocationFound(Location location) {
		// The intent is changed in place, so any later use of the same object carries these
		// extras.
		intent.putExtra("startTabKey", SortMode.DISTANCE.name());
		intent.putExtra("useUserLocationAsRegion", location);
		
		activity.startActivity(intent);
	}
}
