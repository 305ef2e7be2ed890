package de.mirorix.util;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.application.MyApplication;

import java.util.Locale;

public class DurationFormatter {

	/**
	 * @param durationInMinutes
	 *        duration in minutes
	 * @return a readable form the duration, e.g. "2 h 25 min"
	 */
	private static String formatHoursMinutes(double durationInMinutes) {
		String durationTime = "";
		// Rounding first makes anything under half a minute, for example 0.4, print "0 min".
		long roundedTime = Math.round(durationInMinutes);

		if (roundedTime == 0) {
			durationTime = "0 min";
		} else {
			int hours = UnitConversions.minutesToDegrees((double) roundedTime);
			int minutes = UnitConversions.roundedRemainder(roundedTime);
			// Without hours only minutes are shown. Whole hours drop the minute part.
			if (hours == 0) {
				durationTime = Integer.toString(minutes) + " min";
			} else {
				durationTime = Integer.toString(hours) + " h";
				if (minutes != 0) {
					durationTime += " " + Integer.toString(minutes) + " min";
				}
			}
		}

		return durationTime;
	}

	/**
	 * @param format
	 *        duration format
	 * @param durationInMinutes
	 *        duration in minutes
	 * @return the formatted duration
	 */
	public static String formatDuration(DurationFormat format, double durationInMinutes) {
		String durationTime = "";
		// A null format throws NullPointerException when switched on.
		switch (format) {
		case HH_HOURS_MM_MINUTES:
			durationTime = formatHoursMinutesWords(durationInMinutes);
			break;
		case HH_h_MM_min:
			durationTime = formatHoursMinutes(durationInMinutes);
			break;
		case HH_MM_h:
			durationTime = formatHoursColon(durationInMinutes);
			break;
		case HH_MM_h_m:
			durationTime = formatHoursColonUnits(durationInMinutes);
			break;
		case MM_SS_min:
			durationTime = formatMinutesSeconds(durationInMinutes);
			break;
		}
		return durationTime;
	}

	/**
	 * Formats a duration in minutes to a more readable format, e.g. a duration of "75 minutes" to "1:15 h".
	 * 
	 * @param durationInMinutes
	 *        duration in minutes
	 * @return a readable form the duration, e.g. "2:25 h"
	 */
	private static String formatHoursColon(double durationInMinutes) {
		String durationTime = "";
		// Zero gives an empty string, not "0 min". Unlike formatHoursMinutes, the value is not
		// rounded first.
		if (durationInMinutes != 0) {
			int hours = UnitConversions.minutesToDegrees(durationInMinutes);
			int minutes = UnitConversions.roundedRemainder(durationInMinutes);
			if (hours == 0) {
				durationTime = Integer.toString(minutes) + " min";
			} else {
				durationTime = Integer.toString(hours);
				if (minutes != 0) {
					// The fixed locale keeps the output independent of the device. Minutes are
					// zero-padded, so 5 becomes ":05".
					durationTime += String.format(Locale.GERMANY, ":%02d", minutes);
				}
				durationTime += " h";
			}
		}

		return durationTime;
	}

	/**
	 * Formats aduration given by minutes to a text containing hours and minutes.
	 * <p />
	 * Example: <tt>01:30 h:m</tt>
	 * 
	 * @param totalMinutes
	 *        Duration in minutes
	 * @return Formatted duration
	 */
	private static String formatHoursColonUnits(double totalMinutes) {
		// Zero skips the conversions and prints "00:00 h:m".
		int minutes = totalMinutes == 0 ? 0 : UnitConversions.minutesToDegrees(totalMinutes);
		int seconds = totalMinutes == 0 ? 0 : UnitConversions.roundedRemainder(totalMinutes);

		return String.format(Locale.GERMANY, "%02d:%02d h:m", minutes, seconds);
	}

	/**
	 * Formats aduration given by minutes as number of minutes in colon format.
	 * <p />
	 * Example: <tt>2:30 min</tt>
	 * 
	 * @param totalMinutes
	 *        Duration in minutes
	 * @return Formatted duration
	 */
	private static String formatMinutesSeconds(double totalMinutes) {
		int minutes = totalMinutes == 0 ? 0 : UnitConversions.truncate(totalMinutes);
		// The second field is 60 times what remains after subtracting the first, rounded, with a
		// full 60 carried into the minutes. A remainder of 0.5 gives 30.
		int seconds = totalMinutes == 0 ? 0 : UnitConversions.round(60 * (totalMinutes - minutes));
		if (seconds == 60) {
			minutes++;
			seconds = 0;
		}

		return String.format(Locale.GERMANY, "%01d:%02d min", minutes, seconds);
	}

	/**
	 * @param durationInMinutes
	 *        duration in minutes
	 * @return a readable form the duration, e.g. "2 Stunden 25 Minuten"
	 */
	private static String formatHoursMinutesWords(double durationInMinutes) {
		String durationTime = "";
		int hours = UnitConversions.minutesToDegrees(durationInMinutes);
		int minutes = UnitConversions.roundedRemainder(durationInMinutes);

		String textHour = "";
		// The singular resource is used only for exactly 1. No separator is added between the
		// parts, so spacing must come from the resources.
		if (hours == 0) {
			textHour = "";
		} else if (hours == 1) {
			textHour = Integer.toString(hours) + MyApplication.getResourceString(R.string._Stunde_);
		} else {
			textHour = Integer.toString(hours) + MyApplication.getResourceString(R.string._Stunden_);
		}

		String textMin = "";
		// Minutes are dropped only when there are hours, so zero prints "0" with the plural minute
		// text.
		if (minutes == 0 && hours > 0) {
			textMin = "";
		} else if (minutes == 1) {
			textMin = Integer.toString(minutes) + MyApplication.getResourceString(R.string._Minute);
		} else {
			textMin = Integer.toString(minutes) + MyApplication.getResourceString(R.string._Minuten);
		}

		if (textHour.equals("") && textMin.equals("")) {
			durationTime = null;
		} else {
			durationTime = textHour + textMin;
		}

		return durationTime;
	}
}
