package de.mirorix.util;

import java.util.Locale;

/**
 * Distance representation. Stores meters and translates it to presentable format
 */
class DistanceValue implements Distance {
	/** whether the distance is worth showing */
	private boolean hasValue;
	/** value */
	private String value;
	/** unit, m or km */
	private String unit;
	/** meters */
	private int meters;

	/**
	 * @param distanceInMeters
	 *        distance in meters
	 * @param preferKilometers
	 *        should value be shown in kilometers
	 */
	public DistanceValue(double distanceInMeters, boolean preferKilometers) {
		// Meters are used only below 1000 and without preferKilometers. That branch has no value
		// once it rounds to zero or less.
		if (!preferKilometers && distanceInMeters < 1000) {
			int distance = UnitConversions.round(distanceInMeters);
			hasValue = distance > 0;
			value = Integer.toString(distance);
			unit = "m";
		} else {
			// Rounded to tenths of a kilometer: 1234 m gives 12 hundreds, so 1.2. The default
			// locale may print "1,2".
			double distanceKm = Math.round(distanceInMeters / 100) / 10.0;
			value = String.format(Locale.getDefault(), "%.1f", distanceKm);
			unit = "km";
			// The kilometer branch always has a value, even for zero.
			hasValue = true;
		}

		// Meters are kept rounded from the input, whichever unit is displayed.
		meters = UnitConversions.round(distanceInMeters);
	}

	@Override
	public boolean hasValue() {
		return hasValue;
	}

	@Override
	public String getValue() {
		return value;
	}

	@Override
	public String getUnit() {
		return unit;
	}

	@Override
	public String getFormatted() {
		return String.format(Locale.getDefault(), "%s %s", value, unit);
	}

	@Override
	public int getMeters() {
		return meters;
	}
}
