/*
 * Callback for the smoothed azimuth in whole degrees from 0 to 359, plus pitch and roll in
 * degrees.
 */
package com.app.orientation;

public interface OrientationListener {
	void onOrientation(int azimuth, float pitch, float roll);
}
