package de.mirorix.augmentedreality;

import android.location.Location;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Shared state of the AR view: the points shown, the viewer's location, the device rotation (world
 * vectors to camera vectors) and the visibility range chosen with the slider.
 */
public final class DeviceOrientation {

    private static final List<ArPoint> points = new CopyOnWriteArrayList<ArPoint>();

    private static final Matrix3f rotationMatrix = new Matrix3f();

    private static volatile Location location;

    /** range in km; the slider starts at its maximum */
    private static volatile float range = 150f;

    private static volatile String rangeText = "150";

    private static volatile int rangeProgress = -1;

    static {
        rotationMatrix.setIdentity();
    }

    private DeviceOrientation() {
    }

    public static List<ArPoint> getPoints() {
        return points;
    }

    public static void addPoints(List<ArPoint> newPoints) {
        if (newPoints == null) {
            return;
        }
        for (ArPoint point : newPoints) {
            if (point != null && !points.contains(point)) {
                points.add(point);
            }
        }
    }

    public static void removePoints(List<ArPoint> oldPoints) {
        if (oldPoints != null) {
            points.removeAll(oldPoints);
        }
    }

    public static Location getLocation() {
        return location;
    }

    public static void setLocation(Location newLocation) {
        location = newLocation;
    }

    /**
     * @return the rotation that turns world vectors (x east, y up, z south) into camera vectors (x right,
     *         y up, z toward the viewer)
     */
    public static Matrix3f getRotationMatrix() {
        return rotationMatrix;
    }

    public static void setRotationMatrix(Matrix3f rotation) {
        rotationMatrix.set(rotation);
    }

    public static float currentRangeKm() {
        return range;
    }

    public static void setRange(float km) {
        range = km;
    }

    public static String getRangeText() {
        return rangeText;
    }

    public static void setRangeText(String text) {
        rangeText = text;
    }

    public static int getRangeProgress() {
        return rangeProgress;
    }

    public static void setRangeProgress(int progress) {
        rangeProgress = progress;
    }

    /**
     * Forgets points and location (the AR screen is closed).
     */
    public static void release() {
        points.clear();
        location = null;
        rotationMatrix.setIdentity();
    }
}
