/*
 * Receives the raw accelerometer x and y values on each accelerometer event that
 * OrientationTracker gets.
 */
package com.app.orientation;

public interface TiltListener {
	public void onTilt(float x, float y);
}
