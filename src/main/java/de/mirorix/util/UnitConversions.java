/*
 * Small numeric conversions for coordinates, colors and elapsed time, each ending in an int.
 */
package de.mirorix.util;

import android.graphics.Color;

public class UnitConversions {
	
	public static int minutesToDegrees(double minutes) {
		// 150 minutes gives 2.5, which truncates to 2.
		return truncate(minutes / 60.0);
	}
	
	public static int rgb(double red, double green, double blue) {
		// Components run from 0.0 to 1.0, so 0.5 gives 127.
		return Color.rgb((int) (255.0 * red), (int) (255.0 * green), (int) (255.0 * blue));
	}
	
	public static int secondsSince(long millis) {
		return (int) ((System.currentTimeMillis() - millis) / 1000);
	}
	
	public static int roundedRemainder(double value) {
		return round(value % 60.0);
	}
	
	public static int toMicro(double degrees) {
		return  (int) (degrees * 1E6);
	}
	
	public static int round(double x) {
		return (int) Math.round(x);
	}
	
	public static int truncate(double x) {
		return (int) x;
	}

}
