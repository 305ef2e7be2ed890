/*
 * Handles the results button of RegionSearchFragment by clearing searchResults. When the
 * activity's clearRoute() list is non-empty, it also refills the adapter with those recent regions
 * via onRegionsChanged, and it swaps the button back for an emptied search field.
 */
package de.mirorix.fragments;

import android.view.View;

import de.mirorix.activities.RegionChooserActivity;
import de.mirorix.alpregio.Emsland.R;
import de.mirorix.objects.Region;

import java.util.List;

class SearchButtonClickListener implements View.OnClickListener {

	final RegionSearchFragment fragment;

	SearchButtonClickListener(RegionSearchFragment f) {
		fragment = f;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onClick(View v) {
		// reset for the next search
		fragment.searchResults.clear();
		RegionChooserActivity mainActivity = (RegionChooserActivity) fragment
				.getActivity();
		// If the list is null or empty, the results are still cleared but the header, button and
		// field stay as they were.
		if (mainActivity.clearRoute() != null
				&& mainActivity.clearRoute().size() > 0) {
			fragment.onRegionsChanged((List<Region>) (List) mainActivity.clearRoute(),
					mainActivity.getRegions());
			fragment.headerText.setText(R.string.Zuletzt_gesucht);
			fragment.searchButton.setVisibility(View.GONE);
			fragment.searchField.setVisibility(View.VISIBLE);
			fragment.searchField.setText("");
		}
	}
}
