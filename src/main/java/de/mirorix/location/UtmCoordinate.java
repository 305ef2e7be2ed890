/*
 * Converts a WGS84 latitude and longitude to a UTM zone, a latitude band letter, an easting and a
 * northing, all in the constructor. It applies the southwest Norway and Svalbard zone exceptions.
 * It formats either the UTM form or plain decimal degrees with compass letters.
 */
package de.mirorix.location;

import android.content.Context;

import de.mirorix.alpregio.Emsland.R;

import java.util.Locale;

public class UtmCoordinate {

	private double latitude;
	private double longitude;
	private int zone;
	private String zoneLetter;
	private double easting;
	private double northing;

	//wgs84 ellipsoid constants
	private static final double a = 6378137;
	/**
	 * esq is the squared first eccentricity, e1sq the squared second eccentricity e²/(1−e²), and
	 * k0 the UTM scale factor on the central meridian.
	 */
	private static final double esq = 0.00669438;
	private static final double e1sq = 0.006739496752268451;
	private static final double k0 = 0.9996;

	public UtmCoordinate(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;

		// Fix longitude being outside of [-180, 180] but continuing from there
		double utmLongitude = longitude + 180 - (Math.floor((longitude + 180) / 360)) * 360 - 180;

		// The wrapped longitude feeds the zone and the projection, while the field keeps the raw
		// value for display; e.g. 190 wraps to 190+180−360−180 = −170.
		zone = computeZone(latitude, utmLongitude);
		zoneLetter = latitudeBand(latitude);
		computeEastingNorthing(latitude, utmLongitude);
	}

	public static boolean isValidLatitude(double latitude) {
		return -90 <= latitude && latitude <= 90;
	}

	public static boolean isValidLongitude(double longitude) {
		return -180 <= longitude && longitude <= 180;
	}

	private static int computeZone(double latitude, double longitude) {
		// Zones are six degrees wide, starting at −180; e.g. longitude 7 gives floor(187/6)+1 =
		// 32.
		int zone = (int) Math.floor((longitude + 180) / 6) + 1;

		// Southwest Norway exception: between 56° and 64°N, zone 32 widens west to 3°E.
		if (latitude >= 56.0 && latitude < 64.0 && longitude >= 3.0 && longitude < 12.0) {
			zone = 32;
		}

		// Special zones for Svalbard
		if (latitude >= 72.0 && latitude < 84.0) {
			// Zones 32, 34 and 36 go unused here and their neighbours widen; longitudes outside 0
			// to 42 keep the computed zone.
			if (longitude >= 0.0 && longitude < 9.0) {
				zone = 31;
			} else if (longitude >= 9.0 && longitude < 21.0) {
				zone = 33;
			} else if (longitude >= 21.0 && longitude < 33.0) {
				zone = 35;
			} else if (longitude >= 33.0 && longitude < 42.0) {
				zone = 37;
			}
		}
		return zone;
	}

	private static String latitudeBand(double latitude) {
		char letterDesignator;

		// Bands are 8° tall, starting at −80, except X, which covers 72 to 84 inclusive. Anything
		// outside −80 to 84 gets Z.
		if ((84.0 >= latitude) && (latitude >= 72.0)) {
			letterDesignator = 'X';
		} else if ((72.0 > latitude) && (latitude >= 64.0)) {
			letterDesignator = 'W';
		} else if ((64.0 > latitude) && (latitude >= 56.0)) {
			letterDesignator = 'V';
		} else if ((56.0 > latitude) && (latitude >= 48.0)) {
			letterDesignator = 'U';
		} else if ((48.0 > latitude) && (latitude >= 40.0)) {
			letterDesignator = 'T';
		} else if ((40.0 > latitude) && (latitude >= 32.0)) {
			letterDesignator = 'S';
		} else if ((32.0 > latitude) && (latitude >= 24.0)) {
			letterDesignator = 'R';
		} else if ((24.0 > latitude) && (latitude >= 16.0)) {
			letterDesignator = 'Q';
		} else if ((16.0 > latitude) && (latitude >= 8.0)) {
			letterDesignator = 'P';
		} else if ((8.0 > latitude) && (latitude >= 0.0)) {
			letterDesignator = 'N';
		} else if ((0.0 > latitude) && (latitude >= -8.0)) {
			letterDesignator = 'M';
		} else if ((-8.0 > latitude) && (latitude >= -16.0)) {
			letterDesignator = 'L';
		} else if ((-16.0 > latitude) && (latitude >= -24.0)) {
			letterDesignator = 'K';
		} else if ((-24.0 > latitude) && (latitude >= -32.0)) {
			letterDesignator = 'J';
		} else if ((-32.0 > latitude) && (latitude >= -40.0)) {
			letterDesignator = 'H';
		} else if ((-40.0 > latitude) && (latitude >= -48.0)) {
			letterDesignator = 'G';
		} else if ((-48.0 > latitude) && (latitude >= -56.0)) {
			letterDesignator = 'F';
		} else if ((-56.0 > latitude) && (latitude >= -64.0)) {
			letterDesignator = 'E';
		} else if ((-64.0 > latitude) && (latitude >= -72.0)) {
			letterDesignator = 'D';
		} else if ((-72.0 > latitude) && (latitude >= -80.0)) {
			letterDesignator = 'C';
		} else {
			letterDesignator = 'Z';
		}
		return String.format("%c", letterDesignator);
	}

	private void computeEastingNorthing(double lat, double lon) {
		// constants
		double phi1 = Math.PI / 180 * lat;
		double lng1 = Math.PI / 180 * lon;
		// Central meridian of the zone in radians; zone 32 gives 31·6−180+3 = 9°.
		double lng0 = ((zone - 1) * 6 - 180 + 3) * (Math.PI / 180);
		double n1 = a / Math.sqrt(1 - esq * Math.sin(phi1) * Math.sin(phi1));
		double T1 = Math.tan(phi1) * Math.tan(phi1);
		double C1 = e1sq * Math.cos(phi1) * Math.cos(phi1);
		// A is the longitude offset from the central meridian, scaled by the cosine of the
		// latitude; the series below expand in powers of A.
		double A = (lng1 - lng0) * Math.cos(phi1);

		// northing
		double M = a
				* (0.9983242984503243
				* phi1
				- 0.002514607064228144 * Math.sin(2 * phi1)
				+ 2.639046602129982E-6 * Math.sin(4 * phi1) - 3.418046101696858E-9
						* Math.sin(6 * phi1));
		// M is the meridian arc length from the equator. The northing adds series terms in A and
		// scales by k0, and the easting below adds the 500,000 m false easting.
		northing = k0 * (M + n1 * Math.tan(phi1) * ((A * A / 2) + (5 - T1 + 9 * C1 + 4 * C1 * C1) * A * A * A * A / 24 + (61 - 58 * T1 + T1 * T1 + 600 * C1 - 330 * e1sq) * A * A * A * A * A * A / 720));

		// easting
		easting = k0 * n1 * (A + (1 - T1 + C1) * A * A * A / 6 + (5 - 18 * T1 + T1 * T1 + 72 * C1 - 58 * e1sq) * A * A * A * A * A / 120) + 500000;

		// offset (hemisphere)
		if (lat < 0) {
			// Southern latitudes get the 10,000,000 m false northing so values stay positive.
			northing += 10000000;
		}
	}

	public String toUtmString() {
		// Prints whole metres in the default locale; e.g. zone 32, band U gives "32U easting
		// northing".
		return String.format(Locale.getDefault(), "%d%s %.0f %.0f", zone, zoneLetter, easting, northing);
	}

	public String toDisplayString(Context context) {
		String longitudeLetter = context.getString((longitude < 0)
				? R.string.Himmelsrichtung_Westen_Kurzform
				: R.string.Himmelsrichtung_Osten_Kurzform);
		String latitudeLetter = context.getString((latitude < 0)
				? R.string.Himmelsrichtung_Sueden_Kurzform
				: R.string.Himmelsrichtung_Norden_Kurzform);
		// Locale.US keeps the decimal point fixed. Absolute values are printed because the letters
		// carry the sign, and zero counts as north and east.
		return String.format(Locale.US, "%.4f %s, %.4f %s", Math.abs(latitude), latitudeLetter, Math.abs(longitude),
				longitudeLetter);
	}
}
