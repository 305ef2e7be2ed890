/*
 * Parses text made of two decimal numbers, each optionally marked by a compass letter before or
 * after it, into one Address. search returns that address in a list. The list is empty when the
 * pattern does not match, a number fails to parse, or the pair fails the latitude/longitude range
 * checks in UtmCoordinate.
 */
package de.mirorix.geocoding;

import android.location.Address;

import de.mirorix.location.CoordinateFormatter;
import de.mirorix.location.UtmCoordinate;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CoordinateGeocoder implements ForwardGeocoder {
	private static Address parseCoordinates(String input) {
		// The six groups are prefix letter, number and suffix letter for each value. O is accepted
		// beside E, and commas inside numbers become decimal points. For example, "N 47.5, E 11.2"
		// gives latitude 47.5 and longitude 11.2.
		List<String> m = RegexHelper.getGroups(
				input,
				"^\\s*([NnSsOoEeWw]?)\\s*([-0-9.,]+)\\s*([NnSsOoEeWw]?)[\\s,]+([NnSsOoEeWw]?)\\s*([-0-9.,]+)\\s*([NnSsOoEeWw]?)\\s*$"); //$NON-NLS-1$
		if (m.size() == 6) {
			String firstValue = m.get(1).replaceAll(",", "."); //$NON-NLS-1$
			String secondValue = m.get(4).replaceAll(",", "."); //$NON-NLS-1$
			try {
				double a = Double.parseDouble(firstValue);
				double b = Double.parseDouble(secondValue);
				String firstType = m.get(0);
				// When a value has both letters, the prefix letter wins over the suffix letter.
				if (firstType.isEmpty()) {
					firstType = m.get(2);
				}
				firstType = firstType.toLowerCase(Locale.getDefault());
				String secondType = m.get(3).toLowerCase(Locale.getDefault());

				if (secondType.isEmpty()) {
					secondType = m.get(5);
				}
				secondType = secondType.toLowerCase(Locale.getDefault());

				double lat = 0;
				double lon = 0;
				String latType = null;
				String lonType = null;
				// "o" (Ost), "e" or "w" marks the first value as longitude
				if (firstType.equals("o") || firstType.equals("e") || firstType.equals("w")) { //$NON-NLS-1$
					lon = a;
					lat = b;
					latType = secondType;
					lonType = firstType;
				} else {
					lon = b;
					lat = a;
					latType = firstType;
					lonType = secondType;
				}

				if (!latType.isEmpty()) {
					// The sign is flipped only for positive values, so "S 33.9" and "S -33.9" both
					// give -33.9.
					if (latType.equals("s") && lat > 0) { //$NON-NLS-1$
						lat = -lat;
					}
				}

				if (!lonType.isEmpty()) {
					if (lonType.equals("w") && lon > 0) { //$NON-NLS-1$
						lon = -lon;
					}
				}

				// Out-of-range pairs such as 120 and 10 fall through, and the method returns null.
				if (UtmCoordinate.isValidLatitude(lat) && UtmCoordinate.isValidLongitude(lon)) {
					Address result = new Address(Locale.getDefault());
					result.setFeatureName(CoordinateFormatter.formatCoordinates(lat,
							lon));
					result.setLatitude(lat);
					result.setLongitude(lon);
					return result;
				}

			} catch (NumberFormatException e) {
				// Strings such as "1.2.3" match the pattern but fail to parse here, which also
				// leads to null.
				e.printStackTrace();
			}
		}
		return null;
	}

	@Override
	public List<Address> search(final String input) {
		final List<Address> addresses = new ArrayList<Address>();
		final Address result = parseCoordinates(input);
		if (result != null) {
			addresses.add(result);
		}
		return addresses;
	}
}
