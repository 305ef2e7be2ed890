/*
 * Runs a geocoding search for RegionSearchFragment and maps each returned address onto the
 * fragment's region tree of countries, provinces and regions by bounding box. It reads the
 * fragment's regionList and writes its searchResults and searchQuery directly. doInBackground and
 * onPostExecute only forward to geocodeInBackground and onGeocodingFinished. When the search
 * finishes, the task either shows the sorted matches or shows an info dialog.
 */
package de.mirorix.fragments;

import android.location.Address;
import android.os.Bundle;

import de.mirorix.activities.BaseActivity;
import de.mirorix.alpregio.Emsland.R;
import de.mirorix.location.AddressUtils;
import de.mirorix.geocoding.GeocodingTask;
import de.mirorix.objects.GeocoderRegion;
import de.mirorix.objects.Region;
import de.mirorix.sort.RegionComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Task for searching regions.
 */
class RegionGeocodingTask extends GeocodingTask {

	final RegionSearchFragment fragment;
	/**
	 * The first search parameter. It sorts the matches and becomes the fragment's searchQuery.
	 */
	private String lastQuery;

	public RegionGeocodingTask(RegionSearchFragment f, BaseActivity a) {
		super(a, R.string._Wird_gesucht____);
		this.fragment = f;
	}
	
	private GeocoderRegion toGeocoderRegion(Region region, Address result) {
		Bundle extras = result.getExtras();
		// When the address has extras, the name is their "regionName" entry, which is null if that
		// key is missing. Only an address without extras gets a formatted address as its name.
		String name = (extras != null) ? extras.getString("regionName") : AddressUtils.formatAddress(result);
		return new GeocoderRegion(region, name);
	}
	
	/**
	 * There are three rejections: the point lies outside the region's bounding box, the region id
	 * was already added, or the address names a different "regionId". An address without a
	 * regionId matches every region whose box contains it.
	 */
	private boolean matchesRegion(Region region, Set<String> alreadyAdded, Address result) {
		if (!region.isInBbox(result.getLatitude(), result.getLongitude())) {
			return false;
		}
		if (alreadyAdded.contains(region.getId())) {
			return false;
		}
		Bundle extras = result.getExtras();
		final String regionId = extras != null ? extras.getString("regionId") : null;
		if (regionId != null && !regionId.equals(region.getId())) {
			return false;
		}

		return true;
	}

	@Override
	protected List<Address> geocodeInBackground(String... params) {
		List<Address> result = super.geocodeInBackground(params);
		this.lastQuery = params[0];
		// Cleared on every call; the list is refilled only when both the geocoder result and
		// regionList are non-null.
		fragment.searchResults.clear();
		List<Region> points = new ArrayList<Region>();
		Set<String> alreadyAdded = new HashSet<String>();

		// collect each region, province and country whose bounding box
		// contains a result
		if (result != null && fragment.regionList != null) {

			// For each address, the regions inside a province are tested before the province, and
			// every province before its country. A region id added by an earlier address is
			// skipped later. For example, two addresses in one province add that province once,
			// named after the first address.
			for (Address a : result) {

				for (Region country : fragment.regionList) {

					for (Region province : country.getRegion()) {
						for (Region region : province.getRegion()) {
							if (matchesRegion(region, alreadyAdded, a)) {
								alreadyAdded.add(region.getId());
								points.add(toGeocoderRegion(region, a));
							}
						}
						if (matchesRegion(province, alreadyAdded, a)) {
							alreadyAdded.add(province.getId());
							points.add(toGeocoderRegion(province, a));
						}
					}

					if (matchesRegion(country, alreadyAdded, a)) {
						alreadyAdded.add(country.getId());
						points.add(toGeocoderRegion(country, a));
					}
				}
			}
			// sort the result
			Collections.sort(points, new RegionComparator(this.lastQuery));
			// The matches are sorted by RegionComparator against the query before they are
			// published.
			fragment.searchResults.addAll(points);
		}
		return result;
	}

	/**
	 * When there are matches, onRegionsChanged is called with null recent regions. Because
	 * searchResults is non-empty, that call feeds the results to the adapter and never touches the
	 * recent-region branch.
	 */
	protected final void onGeocodingFinished(List<Address> list) {
		super.onPostExecute(list);

		if (fragment.searchResults.size() > 0) {
			// we have search results, so print the proper header
			// and show the list in fragment
			fragment.searchQuery = this.lastQuery;
			fragment.showSearchResults();
			fragment.onRegionsChanged(null, fragment.regionList);
		} else {
			// no results found, notify user with alert dialog
			fragment.showInfoDialog(R.string.Kein_Ergebnis,
					R.string.Die_Suche_war_leider_erfolglos);
		}
	}

	@Override
	protected boolean createProgressDialog() {
		// Returning true asks the base task to show a progress dialog while the search runs.
		return true;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return geocodeInBackground((String[])params);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onPostExecute(Object result) {
		onGeocodingFinished((List<Address>)result);
	}
}
