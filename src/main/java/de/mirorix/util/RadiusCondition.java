/*
 * Matches when GeoUtils.distanceBetween gives less than 100000 from the location to AppConfig2's
 * start point, rebuilt on each call; the location is null when the tracker has no fix.
 */
package de.mirorix.util;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

import de.mirorix.application.AppConfig2;
import de.mirorix.routeguidance.GeoUtils;

class RadiusCondition extends BaseLocationCondition {
    public RadiusCondition(Location location) {
        super(location);
    }

    @Override
    public boolean matches() {
        LatLng center = AppConfig2.getStartPoint();
        Location centerPoint = new Location("center");

        centerPoint.setLatitude(center.latitude);
        centerPoint.setLongitude(center.longitude);

        return GeoUtils.distanceBetween(getLocation(), centerPoint) < 100000;
    }
}
