/*
 * Formats latitude and longitude as degrees, minutes and seconds with localized compass letters.
 * It accepts raw values, locations with an optional altitude in metres, and GPX waypoints.
 */
package de.mirorix.location;

import android.location.Location;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.application.MyApplication;
import de.mirorix.objects.GPXWaypoint;

public class CoordinateFormatter {

	private static String formatDms(double value) {

		// Rounds to whole seconds first so carries fall into minutes and degrees; e.g. 52.5 gives
		// 189000 s, printed as 52° 30' 0". The sign is dropped and shown by the letter instead.
		long seconds = Math.round(Math.abs(value) * 3600);
		String result = Long.toString(seconds / 3600).concat("\u00b0 ");

		result = result.concat(Long.toString(seconds / 60 % 60).concat("' "));

		result = result.concat(Long.toString(seconds % 60).concat("\""));

		return result;
	}

	public static String formatLatitude(double latitude) {

		// Zero counts as north, just as zero longitude counts as east.
		return formatDms(latitude).concat(" ").concat(latitude >= 0
				? MyApplication.getResourceString(
						R.string.Himmelsrichtung_Norden_Kurzform)
				: MyApplication.getResourceString(
						R.string.Himmelsrichtung_Sueden_Kurzform));
	}

	public static String formatCoordinates(double latitude, double longitude) {

		return formatLatitude(latitude) + ", "
				+ formatLongitude(longitude);
	}

	public static String formatLocation(Location location) {

		String result = formatCoordinates(location.getLatitude(), location
				.getLongitude());

		if (location.hasAltitude()) {
			// Altitude is rounded to whole metres and appended in parentheses.
			result = result.concat(" ("
					+ Long.toString(Math.round(location.getAltitude())) + " m)");
		}
		return result;
	}

	public static String formatWaypoint(GPXWaypoint point) {

		return CoordinateFormatter.formatCoordinates(point.getLatitude(),
				point.getLongitude());
	}

	public static String formatLongitude(double longitude) {

		return formatDms(longitude).concat(" ").concat(longitude >= 0
				? MyApplication.getResourceString(
						R.string.Himmelsrichtung_Osten_Kurzform)
				: MyApplication.getResourceString(
						R.string.Himmelsrichtung_Westen_Kurzform));
	}

}
