/*
 * Reports the all-regions choice to the hosting RegionChooserActivity when its button is clicked,
 * passing the fixed id "useAllRegions" instead of a real region id, plus the localized name for
 * display.
 */
package de.mirorix.fragments;

import android.content.Intent;
import android.view.View;

import de.mirorix.activities.RegionChooserActivity;
import de.mirorix.alpregio.Emsland.R;

class AllRegionsClickListener implements View.OnClickListener {
	final RegionListFragment owner;

	AllRegionsClickListener(RegionListFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		Intent result = new Intent();
		result.putExtra("regionId", "useAllRegions");
		result.putExtra("regionName", owner.getActivity().getString(R.string.Alle_Regionen));
		((RegionChooserActivity) owner.getActivity()).onRegionChosen(result);
	}
}
