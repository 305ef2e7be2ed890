/*
 * Combines accelerometer and magnetometer readings into device orientation and passes it to
 * registered listeners. Once both sensors have reported, each event builds a rotation matrix and
 * remaps it for the screen rotation. It then turns the matrix into azimuth, pitch and roll,
 * corrects the azimuth for declination when a location was given, and smooths it over 50 readings.
 * The sensors are registered only while an orientation listener exists, so tilt listeners get
 * events only during that time.
 */
package com.app.orientation;

import android.content.Context;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.view.Surface;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

public class OrientationTracker implements SensorEventListener {
	private SensorManager sensorManager;
	private Sensor accelerometer;
	private Sensor magnetometer;
	private WindowManager windowManager;

	/**
	 * Each flag is set once its sensor has delivered a reading since registration. A matrix is
	 * built only when both flags are set.
	 */
	private boolean accelReady;
	private boolean magReady;

	private float[] accelValues;
	private float[] magValues;
	private float[] rotationMatrix;
	private float[] remappedMatrix;
	private float[] orientationAngles;

	private List<OrientationListener> orientationListeners;
	private List<TiltListener> tiltListeners;

	private SmoothingFilter smoother;
	private GeomagneticField geomagneticField;

	public OrientationTracker(Context context) {
		windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);

		sensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);

		accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

		rotationMatrix = new float[9];
		remappedMatrix = new float[9];
		accelValues = new float[3];
		magValues = new float[3];
		orientationAngles = new float[3];

		smoother = new SmoothingFilter(50);

		orientationListeners = new ArrayList<OrientationListener>();
		tiltListeners = new ArrayList<TiltListener>();
	}

	/**
	 * Fills remappedMatrix from rotationMatrix according to the display rotation, so the angles
	 * follow how the screen is turned. A rotation value outside these four cases leaves the
	 * previous remappedMatrix in place.
	 */
	private void adjustForDisplayRotation() {
		switch (windowManager.getDefaultDisplay().getRotation()) {
		case Surface.ROTATION_0:
			SensorManager.remapCoordinateSystem(rotationMatrix,
					SensorManager.AXIS_Z, SensorManager.AXIS_Y, remappedMatrix);
			break;
		case Surface.ROTATION_90:
			SensorManager.remapCoordinateSystem(rotationMatrix,
					SensorManager.AXIS_Y,
					SensorManager.AXIS_MINUS_Z,
					remappedMatrix);
			break;
		case Surface.ROTATION_180:
			SensorManager.remapCoordinateSystem(rotationMatrix,
					SensorManager.AXIS_MINUS_Z,
					SensorManager.AXIS_MINUS_Y, remappedMatrix);
			break;
		case Surface.ROTATION_270:
			SensorManager.remapCoordinateSystem(rotationMatrix,
					SensorManager.AXIS_MINUS_Y, SensorManager.AXIS_Z,
					remappedMatrix);
			break;
		}
	}

	/**
	 * The field is evaluated at the current clock time. Passing null clears it, and azimuths are
	 * then reported against magnetic north.
	 */
	public void updateGeomagneticField(Location location) {
		if (location != null) {
			geomagneticField = new GeomagneticField(
					(float) location.getLatitude(),
					(float) location.getLongitude(),
					(float) location.getAltitude(),
					System.currentTimeMillis());
		} else {
			geomagneticField = null;
		}
	}

	public void addTiltListener(TiltListener listener) {
		if (!tiltListeners.contains(listener)) {
			tiltListeners.add(listener);
		}
	}

	public void addOrientationListener(OrientationListener listener) {
		// The sensors are registered only for the first orientation listener, so adding more
		// listeners does not register them twice.
		if (orientationListeners.isEmpty()) {
			sensorManager.registerListener(this, accelerometer,
					SensorManager.SENSOR_DELAY_UI);
			sensorManager.registerListener(this, magnetometer,
					SensorManager.SENSOR_DELAY_UI);
		}
		if (!orientationListeners.contains(listener)) {
			orientationListeners.add(listener);
		}
	}

	public void removeTiltListener(TiltListener listener) {
		tiltListeners.remove(listener);
	}

	public void removeOrientationListener(OrientationListener listener) {
		if (orientationListeners.remove(listener)) {
			if (orientationListeners.isEmpty()) {
				sensorManager.unregisterListener(this, accelerometer);
				sensorManager.unregisterListener(this, magnetometer);
				// Clearing the flags makes the next registration wait for fresh readings from both
				// sensors instead of pairing them with old values.
				accelReady = false;
				magReady = false;
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor == accelerometer) {
			System.arraycopy(event.values, 0, accelValues, 0,
					event.values.length);
			accelReady = true;
			for (TiltListener tl : tiltListeners) {
				if (tl != null) {
					tl.onTilt(event.values[0], event.values[1]);
				}
			}
		} else if (event.sensor == magnetometer) {
			System.arraycopy(event.values, 0, magValues, 0, event.values.length);
			magReady = true;
		}

		if (accelReady && magReady) {
			// getRotationMatrix returns false when it cannot compute a matrix, and such an event
			// reports nothing.
			boolean success = SensorManager.getRotationMatrix(rotationMatrix,
					null, accelValues, magValues);

			if (success) {
				adjustForDisplayRotation();
				SensorManager.getOrientation(remappedMatrix, orientationAngles);
				float azimuth = (float) Math.toDegrees(orientationAngles[0]);
				float pitch = (float) Math.toDegrees(orientationAngles[1]);
				float roll = (float) Math.toDegrees(orientationAngles[2]);

				// correct magnetic north to true north when the location is known
				float azimuthCorrected = azimuth;
				if (geomagneticField != null) {
					azimuthCorrected += geomagneticField.getDeclination();
				}

				// getOrientation gives an azimuth from -180 to 180 degrees. After rounding, adding
				// 360 and taking modulo 360 maps it to 0 to 359, so -30 becomes 330 and 10 stays
				// 10.
				int smoothed = (Math.round(smoother.smooth(azimuthCorrected)) + 360) % 360;

				// A copy is iterated so a listener can remove itself during the callback without
				// breaking the loop.
				for (OrientationListener l : new ArrayList<OrientationListener>(orientationListeners)) {
					if (l != null) {
						l.onOrientation(smoothed, pitch, roll);
					}
				}

			}
		}
	}
}
