package de.mirorix.markers;

import com.google.android.gms.maps.model.LatLng;

import de.mirorix.util.UnitConversions;

/**
 * Same as LatLng, but with coordinates represented in micro degrees; that is,
 * degrees multiplied by 1e6, and then converted to int
 */
public class LatLngE6 {
    public final int latE6;
    public final int lngE6;

    /**
     * @param latitude  latitude in degrees
     * @param longitude longitude in degrees
     */
    public LatLngE6(double latitude, double longitude) {
        // NaN becomes Integer.MAX_VALUE, which MarkerManager.addItem treats as invalid and skips.
        this.latE6 = Double.isNaN(latitude) ? Integer.MAX_VALUE : UnitConversions.toMicro(latitude);
        this.lngE6 = Double.isNaN(longitude) ? Integer.MAX_VALUE : UnitConversions.toMicro(longitude);
    }

    /**
     * @param latE6 latitude in micro degrees
     * @param lngE6 longitude in micro degrees
     */
    public LatLngE6(int latE6, int lngE6) {
        this.latE6 = latE6;
        this.lngE6 = lngE6;
    }

    public LatLngE6(LatLng latLng) {
        this.latE6 = UnitConversions.toMicro(latLng.latitude);
        this.lngE6 = UnitConversions.toMicro(latLng.longitude);
    }

    protected LatLng toLatLng() {
        // Dividing by the double 1E6 keeps the fraction; for example, 47123456 becomes 47.123456.
        return new LatLng(latE6 / 1E6, lngE6 / 1E6);
    }
}
