// Stand-in for Google Play services maps (com.google.android.gms.maps.Projection), written from the app's callers.
// Plain Web-Mercator math on the stand-in map's camera and view size; tilt is not modelled.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Converts between screen pixels and LatLng for one camera position and view size (a snapshot: it
 * does not follow later camera moves). The camera target sits at the centre of the view inside the
 * map padding; the world is 256 dp wide at zoom 0 and doubles with every zoom level; the bearing
 * turns the map clockwise.
 */
public final class Projection {
    private final CameraPosition camera;
    private final int width;
    private final int height;
    private final double centerX;
    private final double centerY;
    private final double worldSize;
    private final double targetX;
    private final double targetY;
    private final double cos;
    private final double sin;

    Projection(CameraPosition camera, int width, int height, int paddingLeft, int paddingTop,
               int paddingRight, int paddingBottom, float density) {
        this.camera = camera;
        this.width = width;
        this.height = height;
        this.centerX = paddingLeft + (width - paddingLeft - paddingRight) / 2.0;
        this.centerY = paddingTop + (height - paddingTop - paddingBottom) / 2.0;
        this.worldSize = worldSize(camera.zoom, density);
        this.targetX = mercatorX(camera.target.longitude) * worldSize;
        this.targetY = mercatorY(camera.target.latitude) * worldSize;
        double b = Math.toRadians(camera.bearing);
        this.cos = Math.cos(b);
        this.sin = Math.sin(b);
    }

    /** The width of the whole world in pixels at the given zoom. */
    static double worldSize(float zoom, float density) {
        return 256.0 * density * Math.pow(2.0, zoom);
    }

    /** Longitude as a fraction of the world width, 0 at 180°W. */
    static double mercatorX(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    /** Latitude as a fraction of the world height, 0 at the top (about 85°N). */
    static double mercatorY(double latitude) {
        double s = Math.sin(Math.toRadians(latitude));
        s = Math.max(-0.9999, Math.min(0.9999, s));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }

    /** Inverse of mercatorY. */
    static double latitudeOf(double mercatorY) {
        double n = Math.PI * (1 - 2 * mercatorY);
        return Math.toDegrees(Math.atan(Math.sinh(n)));
    }

    public LatLng fromScreenLocation(Point point) {
        double dx = point.x - centerX;
        double dy = point.y - centerY;
        double wx = targetX + dx * cos - dy * sin;
        double wy = targetY + dx * sin + dy * cos;
        wy = Math.max(0, Math.min(worldSize, wy));
        return new LatLng(latitudeOf(wy / worldSize), wx / worldSize * 360.0 - 180.0);
    }

    public Point toScreenLocation(LatLng location) {
        double dx = mercatorX(location.longitude) * worldSize - targetX;
        // take the shorter way round the world
        if (dx > worldSize / 2) {
            dx -= worldSize;
        } else if (dx < -worldSize / 2) {
            dx += worldSize;
        }
        double dy = mercatorY(location.latitude) * worldSize - targetY;
        double sx = dx * cos + dy * sin;
        double sy = -dx * sin + dy * cos;
        return new Point((int) Math.round(centerX + sx), (int) Math.round(centerY + sy));
    }

    public VisibleRegion getVisibleRegion() {
        LatLng nearLeft = fromScreenLocation(new Point(0, height));
        LatLng nearRight = fromScreenLocation(new Point(width, height));
        LatLng farLeft = fromScreenLocation(new Point(0, 0));
        LatLng farRight = fromScreenLocation(new Point(width, 0));
        LatLngBounds bounds = new LatLngBounds.Builder()
                .include(nearLeft).include(nearRight).include(farLeft).include(farRight).build();
        return new VisibleRegion(nearLeft, nearRight, farLeft, farRight, bounds);
    }

    CameraPosition getCamera() {
        return camera;
    }

    int getWidth() {
        return width;
    }

    int getHeight() {
        return height;
    }

    double getCenterX() {
        return centerX;
    }

    double getCenterY() {
        return centerY;
    }

    /** The world width in pixels at the camera zoom. */
    double getWorldSize() {
        return worldSize;
    }

    /** The camera target in world pixels at the camera zoom. */
    double getTargetX() {
        return targetX;
    }

    double getTargetY() {
        return targetY;
    }
}
