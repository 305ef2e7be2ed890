// Stand-in for Google Play services maps (com.google.android.gms.maps.LocationSource), written from the app's callers.
package com.google.android.gms.maps;

import android.location.Location;

/** Supplies the my-location layer of the map with fixes while it is activated. */
public interface LocationSource {
    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }

    void activate(OnLocationChangedListener listener);

    void deactivate();
}
