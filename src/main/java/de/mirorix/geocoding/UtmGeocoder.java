/*
 * Parses text such as "32U 500000 5300000" (zone, band letter, easting, northing). It converts
 * that to latitude and longitude with a series expansion of the inverse transverse Mercator
 * projection. search returns one address on success and an empty list when the text does not
 * match.
 */
package de.mirorix.geocoding;

import android.location.Address;
import android.location.Location;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class UtmGeocoder implements ForwardGeocoder {
	// converts UTM coordinates to latitude/longitude in degrees
	private static Location utmToLocation(final int zone, final String zoneLetter,
			final boolean north, final double easting, final double northing) {
		final double a = 6378137;
		final double eSquared = 0.00669438;
		final double k0 = 0.9996;
		final double n = (1 - Math.sqrt(1 - eSquared))
				/ (1 + Math.sqrt(1 - eSquared));
		// Removes the 500000 m false easting, so x is the signed offset from the central meridian.
		// Easting 500000 gives longitude exactly on that meridian.
		final double x = easting - 500000;
		double y = northing;
		// southern hemisphere: remove the false northing
		if (zoneLetter != null) {
			final char c = zoneLetter.charAt(0);
			if ((c >= 'c' && c <= 'm') || (c >= 'C' && c <= 'M')) {
				y -= 10000000;
			}
		} else {
			if (!north)
				y -= 10000000;
		}
		// mu holds the zone's central meridian in degrees: zone 32 gives 31 * 6 - 180 + 3 = 9, and
		// zone 1 gives -177. It is added after the conversion to degrees.
		final double mu = ((zone - 1) * 6 - 180 + 3);
		final double e1sq = eSquared / (1 - eSquared);
		final double m = y / k0;
		final double mu1 = m
				/ (a * (1 - eSquared / 4 - 3 * eSquared * eSquared / 64 - 5 * eSquared
						* eSquared * eSquared / 256));
		// phi1 is the footpoint latitude in radians. n1, t1, c1 and r1 derive from it and feed the
		// lat and lon series in d.
		final double phi1 = mu1 + (3 * n / 2 - 27 * n * n * n / 32)
				* Math.sin(2 * mu1) + (21 * n * n / 16 - 55 * n * n * n * n
				/ 32)
				* Math.sin(4 * mu1) + (151 * n * n * n / 96)
				* Math.sin(6 * mu1);
		final double n1 = a / Math.sqrt(1 - eSquared * Math.sin(phi1)
				* Math.sin(phi1));
		final double t1 = Math.tan(phi1) * Math.tan(phi1);
		final double c1 = e1sq * Math.cos(phi1) * Math.cos(phi1);
		final double r1 = a * (1 - eSquared)
				/ Math.pow(1 - eSquared * Math.sin(phi1) * Math.sin(phi1), 1.5);
		final double d = x / (n1 * k0);
		final double lat = phi1
				- (n1 * Math.tan(phi1) / r1)
				* (d * d / 2 - (5 + 3 * t1 + 10 * c1 - 4 * c1 * c1 - 9 * e1sq)
						* d * d * d * d / 24 + (61 + 90 * t1 + 298 * c1 + 45
						* t1 * t1 - 252 * e1sq - 3 * c1 * c1)
						* d * d * d * d * d * d / 720);
		final double lon = (d - (1 + 2 * t1 + c1) * d * d * d / 6 + (5 - 2 * c1
				+ 28 * t1 - 3 * c1 * c1 + 8 * e1sq + 24 * t1 * t1)
				* d * d * d * d * d / 120)
				/ Math.cos(phi1);
		final Location result = new Location("UTM"); //$NON-NLS-1$
		// radians to degrees
		result.setLatitude(lat * 57.29577951308232);
		result.setLongitude(lon * 57.29577951308232 + mu);
		return result;
	}

	private static Address parseUtm(String input) {
		Address address = null;
		List<String> matches = RegexHelper.getGroups(
				input, "^\\s*(\\d{1,2})([a-zA-Z]{1})\\s*([0-9]+)\\s+([0-9]+)\\s*$"); //$NON-NLS-1$
		if (matches.size() == 4) {
			int zone = Integer.parseInt(matches.get(0));
			String letter = matches.get(1).toUpperCase(Locale.getDefault());
			int easting;
			int northing;
			try {
				easting = Integer.parseInt(matches.get(2));
				northing = Integer.parseInt(matches.get(3));
			} catch (NumberFormatException e) {
				return null;
			}
			// The letter decides the hemisphere, so the false flag has no effect here.
			Location location = utmToLocation(zone, letter, false, easting, northing);
			address = new Address(Locale.getDefault());
			// The feature name echoes the input in normalized form, so "32u 0500000 5300000"
			// becomes "32U 500000 5300000".
			address.setFeatureName(String.format("%d%s %d %d", zone, letter, easting, northing));
			address.setLatitude(location.getLatitude());
			address.setLongitude(location.getLongitude());

		}
		return address;
	}

	@Override
	public List<Address> search(final String input) {
		final List<Address> addresses = new ArrayList<Address>();
		final Address result = parseUtm(input);
		if (result != null) {
			addresses.add(result);
		}
		return addresses;
	}
}
