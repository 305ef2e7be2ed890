/*
 * Combines several forward geocoders into one search. Region matches come first when online lookup
 * is enabled. Next come the results of the first of the coordinate, UTM, Nominatim and Google
 * geocoders that returns anything. POI results, which are queried on every search, come last.
 * queryGeocoder removes duplicate feature names within one geocoder's results, but duplicates
 * across geocoders are kept.
 */
package de.mirorix.geocoding;

import android.content.Context;
import android.location.Address;
import android.text.TextUtils;

import de.mirorix.util.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class CompositeGeocoder implements ForwardGeocoder {

	private List<ForwardGeocoder> geocoders;
	private ForwardGeocoder onlineRegionGeocoder;
	private ForwardGeocoder onlinePoiGeocoder;
	/**
	 * Off by default. enableOnline switches the region lookup on, and nothing here switches it
	 * back off.
	 */
	private boolean onlineEnabled = false;

	public CompositeGeocoder(final Context context) {
		onlineRegionGeocoder = new RegionGeocoder(context); 
		geocoders = new ArrayList<ForwardGeocoder>();
		geocoders.add(new CoordinateGeocoder());
		geocoders.add(new UtmGeocoder());
		geocoders.add(new NominatimGeocoder());
		geocoders.add(new GoogleGeocoder(context));
		onlinePoiGeocoder = new PoiGeocoder(context);
	}

	/**
	 * Returns an empty list rather than null when the geocoder returns null or nothing, so callers
	 * can call size() directly.
	 */
	private List<Address> queryGeocoder(ForwardGeocoder geocoder, String input) {
		final List<Address> addresses = new ArrayList<Address>();
		final List<Address> results = geocoder.search(input);
		if (results != null && results.size() > 0) {
			DebugLog.info(getClass(), "forward geocoding: found "
					+ results.size() + " addresses via "
					+ geocoder.getClass().getName());
			for (Address address : results) {
				boolean add = true;
				// The first address with a given feature name wins. TextUtils.equals treats two
				// null names as equal, so only one nameless address is kept.
				for (Address uniqueAddress : addresses) {
					if (TextUtils.equals(uniqueAddress.getFeatureName(), address.getFeatureName())) {
						add = false;
						DebugLog.debug(getClass(), "skipped search result, due to duplicate feature name: " + address.getFeatureName());
						break;
					}
				}
				if (add) {
					addresses.add(address);
				}
			}
		}
		return addresses;
	}

	@Override
	public List<Address> search(final String input) {
		if (input == null)
			throw new IllegalArgumentException("input == null");

		List<Address> allAddresses = new ArrayList<Address>();
		if (onlineEnabled) {
			final List<Address> regions = queryGeocoder(onlineRegionGeocoder, input);
			allAddresses.addAll(regions);
		}
		// only the first offline geocoder that finds something is used
		for (ForwardGeocoder geocoder : geocoders) {
			final List<Address> addresses = queryGeocoder(geocoder, input);
			if (addresses.size() > 0) {
				allAddresses.addAll(addresses);
				break;
			}
		}
		// Runs on every search, whatever onlineEnabled says.
		final List<Address> onlineOois = queryGeocoder(onlinePoiGeocoder, input);
		allAddresses.addAll(onlineOois);
		
		return allAddresses;
	}

	public void enableOnline() {
		onlineEnabled = true;
	}

}
