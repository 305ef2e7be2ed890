package de.mirorix.augmentedreality;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Surface;
import android.view.WindowManager;

import de.mirorix.location.LocationObserver;
import de.mirorix.location.LocationTracker;
import de.mirorix.ui.SingleFragmentActivity;

/**
 * Base of the AR screen: feeds the device rotation (accelerometer and magnetometer, smoothed) and the GPS
 * location into {@link DeviceOrientation} and {@link Orientation}. Subclasses get every sensor event and
 * location through {@link #onSensorChanged(SensorEvent)} and {@link #onLocationChanged(Location)}.
 */
public abstract class ArBaseActivity extends SingleFragmentActivity implements SensorEventListener {

    /** below this change (m/s²) an accelerometer value hardly moves, above the large one it follows fast */
    private static final float GRAVITY_SMALL = 0.5f, GRAVITY_LARGE = 2.0f;

    /** the same for the magnetometer (µT) */
    private static final float MAGNETIC_SMALL = 2.0f, MAGNETIC_LARGE = 8.0f;

    /** world (x east, y north, z up) of Android to the view's world (x east, y up, z south) */
    private static final float[] WORLD_TO_VIEW = { 1, 0, 0, 0, 0, 1, 0, -1, 0 };

    private SensorManager sensorManager;

    private final float[] gravity = new float[3];

    private final float[] magnetic = new float[3];

    private boolean hasGravity;

    private boolean hasMagnetic;

    private final float[] rotation = new float[9];

    private final float[] remapped = new float[9];

    private final Matrix3f deviceRotation = new Matrix3f();

    private final Matrix3f viewToAndroid = new Matrix3f();

    private final LocationObserver locationObserver = new LocationObserver() {
        @Override
        public void onLocationUpdate(Location loc) {
            if (loc != null) {
                onLocationChanged(loc);
            }
        }

        @Override
        public void onAccurateLocation(Location loc) {
            // every update is taken
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // inverse of WORLD_TO_VIEW (a pure axis swap): the view's world to Android's world
        viewToAndroid.set(WORLD_TO_VIEW[0], WORLD_TO_VIEW[1], WORLD_TO_VIEW[2], WORLD_TO_VIEW[3], WORLD_TO_VIEW[4],
                WORLD_TO_VIEW[5], WORLD_TO_VIEW[6], WORLD_TO_VIEW[7], WORLD_TO_VIEW[8]);
        viewToAndroid.transpose();
    }

    @Override
    protected void onResume() {
        super.onResume();
        hasGravity = false;
        hasMagnetic = false;
        if (sensorManager != null) {
            Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            Sensor magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
            if (accelerometer != null) {
                sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
            }
            if (magnetometer != null) {
                sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_GAME);
            }
        }
        LocationTracker.getInstance().addFineListener(locationObserver);
    }

    @Override
    protected void onPause() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
        LocationTracker.getInstance().removeCoarseListener(locationObserver);
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Takes the new location as the viewer's location.
     */
    protected void onLocationChanged(Location location) {
        DeviceOrientation.setLocation(location);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event == null || event.sensor == null) {
            return;
        }
        switch (event.sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER:
                if (hasGravity) {
                    LowPassFilter.smooth(GRAVITY_SMALL, GRAVITY_LARGE, copy3(event.values), gravity);
                } else {
                    System.arraycopy(event.values, 0, gravity, 0, 3);
                    hasGravity = true;
                }
                break;
            case Sensor.TYPE_MAGNETIC_FIELD:
                if (hasMagnetic) {
                    LowPassFilter.smooth(MAGNETIC_SMALL, MAGNETIC_LARGE, copy3(event.values), magnetic);
                } else {
                    System.arraycopy(event.values, 0, magnetic, 0, 3);
                    hasMagnetic = true;
                }
                break;
            default:
                return;
        }
        if (hasGravity && hasMagnetic && SensorManager.getRotationMatrix(rotation, null, gravity, magnetic)) {
            // screen axes instead of device axes for the current display rotation
            int x = SensorManager.AXIS_X, y = SensorManager.AXIS_Y;
            switch (getDisplayRotation()) {
                case Surface.ROTATION_90:
                    x = SensorManager.AXIS_Y;
                    y = SensorManager.AXIS_MINUS_X;
                    break;
                case Surface.ROTATION_180:
                    x = SensorManager.AXIS_MINUS_X;
                    y = SensorManager.AXIS_MINUS_Y;
                    break;
                case Surface.ROTATION_270:
                    x = SensorManager.AXIS_MINUS_Y;
                    y = SensorManager.AXIS_X;
                    break;
                default:
                    break;
            }
            SensorManager.remapCoordinateSystem(rotation, x, y, remapped);
            // remapped turns screen vectors into Android world vectors; its transpose does the
            // opposite. Combined with the axis swap it turns view world vectors into camera vectors.
            deviceRotation.set(remapped[0], remapped[1], remapped[2], remapped[3], remapped[4], remapped[5],
                    remapped[6], remapped[7], remapped[8]);
            deviceRotation.transpose();
            deviceRotation.multiply(viewToAndroid);
            DeviceOrientation.setRotationMatrix(deviceRotation);
            Orientation.update(deviceRotation);
        }
    }

    private static float[] copy3(float[] values) {
        return new float[] { values[0], values[1], values[2] };
    }

    private int getDisplayRotation() {
        WindowManager wm = getWindowManager();
        return wm != null ? wm.getDefaultDisplay().getRotation() : Surface.ROTATION_0;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // not used
    }

    /**
     * Shows a status line under the title; an empty text removes it.
     */
    protected void setStatusText(String text) {
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setSubtitle(text == null || text.length() == 0 ? null : text);
        }
    }

    /**
     * A fragment (the map) covers the camera view: the toolbar is shown.
     */
    protected void onFragmentShown() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        showActionBar();
    }

    /**
     * The camera view is shown again: full screen without toolbar.
     */
    protected void onFragmentHidden() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        hideActionBar();
    }
}
