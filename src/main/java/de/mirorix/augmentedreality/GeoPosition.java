package de.mirorix.augmentedreality;

import android.location.Location;

/**
 * Geographic position of an AR point and the vector to it from the viewer.
 */
public class GeoPosition {

    /** mean earth radius in metres */
    private static final double EARTH_RADIUS = 6371000d;

    /** light bends along the earth: distant points look higher than on a straight line */
    private static final double REFRACTION = 0.13d;

    private volatile double latitude;

    private volatile double longitude;

    private volatile double altitude;

    public synchronized void setPosition(double latitude, double longitude, double altitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
    }

    public synchronized void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    public synchronized double getLatitude() {
        return latitude;
    }

    public synchronized double getLongitude() {
        return longitude;
    }

    public synchronized double getAltitude() {
        return altitude;
    }

    /**
     * Sets vector to the position as seen from the viewer's location, in metres: x east, y up (including
     * the drop of the earth's curvature), z south.
     */
    public static void computeVector(Location viewer, GeoPosition position, Matrix vector) {
        if (viewer == null || position == null || vector == null) {
            throw new NullPointerException();
        }
        float[] result = new float[1];
        Location.distanceBetween(viewer.getLatitude(), viewer.getLongitude(), position.getLatitude(),
                viewer.getLongitude(), result);
        float north = position.getLatitude() >= viewer.getLatitude() ? result[0] : -result[0];
        Location.distanceBetween(position.getLatitude(), viewer.getLongitude(), position.getLatitude(),
                position.getLongitude(), result);
        double deltaLon = position.getLongitude() - viewer.getLongitude();
        if (deltaLon > 180) {
            deltaLon -= 360;
        } else if (deltaLon < -180) {
            deltaLon += 360;
        }
        float east = deltaLon >= 0 ? result[0] : -result[0];
        double ground = Math.sqrt(north * north + east * east);
        double drop = ground * ground / (2 * EARTH_RADIUS) * (1 - REFRACTION);
        double viewerAltitude = viewer.hasAltitude() ? viewer.getAltitude() : position.getAltitude();
        float up = (float) (position.getAltitude() - viewerAltitude - drop);
        vector.set(east, up, -north);
    }
}
