/*
 * Once a location fix arrives, completes the given intent with the distance sort tab and the found
 * Location as extras, then starts it through the stored fragment.
 */
package de.mirorix.launcher;

import android.content.Intent;
import android.location.Location;

import de.mirorix.location.LocationCallback;
import de.mirorix.util.SortMode;

class DistanceLocationListener implements LocationCallback {

    final SearchFragment activity;
    final Intent intent;

    DistanceLocationListener(SearchFragment activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public void onLocationFound(Location location) {
        // The same intent object is reused, so each later callback overwrites these two extras.
        intent.putExtra("startTabKey", SortMode.DISTANCE.name());
        intent.putExtra("useUserLocationAsRegion", location);
        activity.startActivity(intent);
    }

}
