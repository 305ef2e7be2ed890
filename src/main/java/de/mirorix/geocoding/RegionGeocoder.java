/*
 * Matches the search text, case-insensitively, as a substring of region names in the cached region
 * tree, three levels deep. Each hit becomes an Address whose extras carry the region id and
 * category title. Within each top region, matching sub-subregions are added before their
 * subregion, and all subregions before the region itself.
 */
package de.mirorix.geocoding;

import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;

import de.mirorix.api.ApiCache;
import de.mirorix.objects.Region;
import de.mirorix.util.GeoUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RegionGeocoder implements ForwardGeocoder {

	private ApiCache apiClient;

	public RegionGeocoder(final Context context) {
		apiClient = ApiCache.getInstance(context);
	}

	private Address toAddress(Region region) {
		Address address = new Address(Locale.getDefault());
		String regionName = region.getName();
		// A category title is appended only when it has non-blank text, so name "North" with
		// category "Town" becomes "North, Town".
		if (region.getCategoryTitle() != null
				&& region.getCategoryTitle().trim().length()>0) {
			regionName += ", " + region.getCategoryTitle();
		}
		address.setFeatureName(regionName);
		Bundle extras = new Bundle();
		extras.putString("regionId", region.getId());
		extras.putString("regionName",
				region.getCategoryTitle() == null ? ""
						: region.getCategoryTitle());
		address.setExtras(extras);
		// The first location parsed from the bounding box supplies the coordinates. If none is
		// parsed, latitude and longitude are never set.
		List<Location> locations = GeoUtils.parseLocations(region.getBbox());
		if (locations.size() > 0) {
			address.setLatitude(locations.get(0).getLatitude());
			address.setLongitude(locations.get(0).getLongitude());
		}
		return address;
	}
	
	private boolean matchesName(Region region, String input) {
		// The input is already lowercased by search, so only the name is lowercased here. A null
		// name throws NullPointerException.
		return region.getName().toLowerCase(Locale.getDefault()).contains(input);
	}
	
	@Override
	public List<Address> search(String input) {
		List<Address> matchedAddresses = new ArrayList<Address>();
		if (input != null) {
			// Null input skips everything and returns an empty list. The same happens when the
			// region tree is null.
			input = input.toLowerCase(Locale.getDefault());
			ArrayList<Region> regions = apiClient.getRegionTree();
			if (regions != null) {
				for (Region region : regions) {
					if (region.getRegion() != null) {
						for (Region subregion : region.getRegion()) {
							if (subregion.getRegion() != null) {
								for (Region subsubRegion : subregion.getRegion()) {
									if (matchesName(subsubRegion, input)) {
										matchedAddresses.add(toAddress(subsubRegion));
									}
								}
							}
							if (matchesName(subregion, input)) {
								matchedAddresses.add(toAddress(subregion));
							}
						}
					}
					if (matchesName(region, input)) {
						matchedAddresses.add(toAddress(region));
					}
				}
			}
		}
		return matchedAddresses;
	}

}
