/*
 * Turns accelerometer readings into an angle for CompassListeners. The accelerometer is registered
 * when the first listener is added and unregistered when the last one is removed. Each reading is
 * low-pass filtered; the angle of gravity in the x/y screen plane is reported as the heading, and
 * the angle of gravity out of that plane decides the tilt state. onTilt or clearRoute fires only
 * when that state changes, or on the first reading after registration.
 */
package de.mirorix.tools;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Inclinometer for the slope angle tool: reads the accelerometer (smoothed) and reports the direction
 * of gravity in the screen plane to its {@link CompassListener}s. A device tilted more than
 * {@link #MAX_TILT_DEGREES} out of the vertical plane is reported by onTilt, and clearRoute once it
 * is back.
 */
public class SlopeAngleSensor implements SensorEventListener {

    static final float MAX_TILT_DEGREES = 30f;

    /**
     * Low-pass factor: each reading moves the stored value 20% of the way, e.g. stored 9.0 and a
     * new 10.0 give 9.2.
     */
    private static final float SMOOTHING = 0.2f;

    private final SensorManager sensorManager;

    private final List<CompassListener> listeners = new ArrayList<CompassListener>();

    private final float[] gravity = new float[3];

    private boolean hasValue;

    /**
     * Boxed so that null can mean "nothing reported yet"; it forces onTilt or clearRoute on the
     * first reading.
     */
    private Boolean tilted;

    public SlopeAngleSensor(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void addListener(CompassListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        // Registration happens only when the list reaches one listener; resetting hasValue and
        // tilted makes the next reading unfiltered and always report a tilt state.
        if (listeners.size() == 1 && sensorManager != null) {
            final Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            if (accelerometer != null) {
                hasValue = false;
                tilted = null;
                sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
            }
        }
    }

    public void removeListener(CompassListener listener) {
        listeners.remove(listener);
        if (listeners.isEmpty() && sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor == null || event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
            return;
        }
        for (int i = 0; i < 3; i++) {
            // The first reading after registration seeds the filter directly instead of being
            // smoothed up from zeros.
            gravity[i] = hasValue ? gravity[i] + SMOOTHING * (event.values[i] - gravity[i]) : event.values[i];
        }
        hasValue = true;

        final double inPlane = Math.sqrt(gravity[0] * gravity[0] + gravity[1] * gravity[1]);
        // Upright with x=0, y=9.8, z=0 gives heading 90 and no tilt; a z as large as the in-plane
        // length gives 45 degrees, above MAX_TILT_DEGREES, so the device counts as tilted.
        final float heading = (float) Math.toDegrees(Math.atan2(gravity[1], gravity[0]));
        final boolean nowTilted = Math.toDegrees(Math.atan2(Math.abs(gravity[2]), inPlane)) > MAX_TILT_DEGREES;

        // Iterates over a copy so a listener may add or remove listeners from inside its callback.
        for (CompassListener listener : new ArrayList<CompassListener>(listeners)) {
            if (tilted == null || tilted != nowTilted) {
                if (nowTilted) {
                    listener.onTilt();
                } else {
                    listener.clearRoute();
                }
            }
            listener.onHeadingChanged(heading);
        }
        // Updated after the loop so that every listener receives the same transition.
        tilted = nowTilted;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // not used
    }
}
