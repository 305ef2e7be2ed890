package de.mirorix.location;

import android.location.Address;
import android.location.Location;
import android.os.Bundle;

import de.mirorix.objects.TourOrPoi;
import de.mirorix.util.TextHelper;

import java.util.Locale;

public final class AddressUtils {

	/**
	 * @param location
	 * @return latitude and longitude are specified, all other fields null
	 */
	public static Address locationToAddress(Location location) {
		// Returns null for a null location.
		Address address = null;

		if (location != null) {
			address = new Address(Locale.getDefault());
			address.setLatitude(location.getLatitude());
			address.setLongitude(location.getLongitude());
		}

		return address;
	}

	/**
	 * @param poi
	 * @return latitude and longitude are specified; for points of interest
	 *         also feature name and poi id
	 */
	public static Address poiToAddress(TourOrPoi poi) {
		Address address = new Address(Locale.getDefault());
		address.setLatitude(poi.getLatitude());
		address.setLongitude(poi.getLongitude());
		// Tours get coordinates only. A point of interest also carries its title and id.
		if (!poi.isTour()) {
			address.setFeatureName(poi.getTitle());
			setPoiId(address, poi.getId());
		}
		return address;
	}

	public static String formatAddress(Address address) {
		return formatAddress(address, ", ");
	}

	/**
	 * Order is feature name, street with number, locality (sublocality), admin area, country. A
	 * part equal to the feature name is skipped to avoid repeating it. Admin area is always joined
	 * with ", ", whatever separator is given.
	 */
	public static String formatAddress(Address address, String seperator) {
		String output = new String();

		// Feature name may be usable
		if (TextHelper.isNotBlank(address.getFeatureName())
				&& !address.getFeatureName().equals(
						address.getSubThoroughfare())) {
			output = output.concat(address.getFeatureName());
		}

		// Street & house number
		if (TextHelper.isNotBlank(address.getThoroughfare())
				&& !address.getThoroughfare().equals(address.getFeatureName())) {
			if (output.length() > 0) {
				output = output.concat(seperator);
			}
			output = output.concat(address.getThoroughfare());
			// Only null is checked here, so an empty house number adds a trailing space.
			if (address.getSubThoroughfare() != null) {
				output = output.concat(" " + address.getSubThoroughfare());
			}
		}

		// Locality (and sublocality)
		if (TextHelper.isNotBlank(address.getLocality())
				&& !address.getLocality().equals(address.getFeatureName())) {
			if (output.length() > 0) {
				output = output.concat(seperator);
			}
			output = output.concat(address.getLocality());
			if (address.getSubLocality() != null
					&& !address.getSubLocality().equals(
							address.getFeatureName())) {
				output = output.concat(" (" + address.getSubLocality() + ")");
			}
		}

		// Administrative area
		if (TextHelper.isNotBlank(address.getAdminArea())
				&& !address.getAdminArea().equals(address.getFeatureName())) {
			output = output.concat((output.length() > 0 ? ", " : "") + address.getAdminArea());
		}

		// Country name
		if (TextHelper.isNotBlank(address.getCountryName())
				&& !address.getCountryName().equals(address.getFeatureName())) {
			output = output.concat((output.length() > 0 ? seperator : "") + address.getCountryName());
		}

		// Give up to guess content and use coordinates instead
		if (!TextHelper.isNotBlank(output)) {
			output = formatCoordinates(address);
		}

		return output;
	}

	/**
	 * Feature name might not be usable or just empty.
	 *
	 * @param address
	 * @return null if feature name does not exist or equals formatted
	 *         coordinates
	 */
	public static String getDistinctFeatureName(Address address) {

		String featureName = address.getFeatureName();
		// Null also passes through unchanged when the address has no feature name.
		if (featureName != null
				&& featureName.equals(formatCoordinates(address))) {
			featureName = null;
		}
		return featureName;
	}

	public static void setPoiId(Address address, String poiId) {
		// Replaces any extras the address already had.
		Bundle extras = new Bundle();
		extras.putString("poiId", poiId);
		address.setExtras(extras);
	}

	public static Location addressToLocation(Address address) {
		Location location = null;

		if (address != null) {
			location = new Location("address");
			location.setLatitude(address.getLatitude());
			location.setLongitude(address.getLongitude());
		}

		return location;
	}

	/**
	 * Null when there are no extras or no poiId key.
	 */
	public static String getPoiId(Address address) {
		String result = null;
		if (address.getExtras() != null) {
			result = address.getExtras().getString("poiId");
		}
		return result;
	}

	private static String formatCoordinates(Address address) {
		return CoordinateFormatter.formatCoordinates(address.getLatitude(),
				address.getLongitude());

	}
}
