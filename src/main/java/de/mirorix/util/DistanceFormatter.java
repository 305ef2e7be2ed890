/*
 * Converts meter counts into Distance objects built by DistanceValue and formats them as text,
 * including the gap between two Locations. A value can first be snapped to a multiple of a step.
 * Passing NaN as the step skips that snapping, so only DistanceValue's own rounding applies.
 */
package de.mirorix.util;

import android.location.Location;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.application.MyApplication;

public final class DistanceFormatter {
	public static Distance roundToStep(double originalMeters, double defaultRoundingValue) {
		double meters = originalMeters;
		if (!Double.isNaN(defaultRoundingValue)) {
			double remainder = meters % defaultRoundingValue;

			// Rounds half up to the nearest step. For 1234 m with step 50, the remainder 34 is at
			// least 25, so 16 is added, giving 1250. A remainder of 20 would be subtracted
			// instead.
			if (remainder >= defaultRoundingValue / 2) {
				meters += (defaultRoundingValue - remainder);
			} else {
				meters -= remainder;
			}
		}

		return new DistanceValue(meters, false);
	}

	public static String formatDistance(double distance) {
		Distance value = new DistanceValue(distance, false);
		return value.hasValue() ? value.getFormatted() : null;
	}

	public static String formatDistanceBetween(Location location1, Location location2) {
		return location1 == null || location2 == null ? MyApplication.getResourceString(R.string.Keine_Angabe)
		        : toDistance(location1.distanceTo(location2)).getFormatted();
	}

	public static Distance toDistance(double meters) {
		return roundToStep(meters, Double.NaN);
	}

	public static Distance toKilometers(double meters) {
		return new DistanceValue(meters, true);
	}
}
