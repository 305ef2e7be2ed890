/*
 * Static weather formatters that use the default locale, so decimal separators follow the device
 * setting. Precipitation, meters and centimeters at zero or below are printed as a plain "0" with
 * the unit.
 */
package de.mirorix.util;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.application.MyApplication;

import java.util.Locale;

public class WeatherFormatter {

	public static String formatPrecipitation(float amountInMillimeters) {
		return amountInMillimeters <= 0 ? "0 mm" : String.format(Locale.getDefault(), "%.1f mm", amountInMillimeters);
	}

	public static String formatTemperature(int degreesCelcius) {
		return String.format(Locale.getDefault(), "%d °C", degreesCelcius);
	}

	public static String formatMeters(float meters) {
		return meters <= 0 ? "0 m" : String.format(Locale.getDefault(), "%.0f m", meters);
	}

	public static String formatSpeedKmh(int metersPerSecond) {
		// For example, 2 m/s gives 7.2 and uses one decimal. 5 m/s gives 18.0, which is at least
		// 10, so it prints as "18". The unit text comes from the km_h resource.
		float kmh = 3.6f * metersPerSecond;
		String formatString = (kmh < 10.0 ? "%.1f " : "%.0f ") + MyApplication.getResourceString(R.string.km_h);
		return String.format(Locale.getDefault(), formatString, kmh);
	}

	public static String formatCentimeters(float centimeters) {
		return centimeters <= 0 ? "0 cm" : String.format(Locale.getDefault(), "%.0f cm", centimeters);
	}

	public static String formatBeaufort(int kmh) {
		int bft;
		// The bounds are checked in ascending order, and the first one the input is below gives
		// the force. With whole numbers, 0 gives 0, 1 gives 1, 3 gives 2, and 33 or more gives 12.
		if (kmh < 0.3) {
			bft = 0;
		} else if (kmh < 1.6) {
			bft = 1;
		} else if (kmh < 3.4) {
			bft = 2;
		} else if (kmh < 5.5) {
			bft = 3;
		} else if (kmh < 8.0) {
			bft = 4;
		} else if (kmh < 10.8) {
			bft = 5;
		} else if (kmh < 13.9) {
			bft = 6;
		} else if (kmh < 17.2) {
			bft = 7;
		} else if (kmh < 20.8) {
			bft = 8;
		} else if (kmh < 24.5) {
			bft = 9;
		} else if (kmh < 28.5) {
			bft = 10;
		} else if (kmh < 32.7) {
			bft = 11;
		} else {
			bft = 12;
		}

		return String.format(Locale.getDefault(), "%d Bft", bft);
	}
}
