/*
 * Reports the current-position choice to the hosting RegionChooserActivity, passing the fixed id
 * "useUserLocationAsRegion" instead of a region id and the localized name to display.
 */
package de.mirorix.fragments;

import android.content.Intent;
import android.view.View;

import de.mirorix.activities.RegionChooserActivity;
import de.mirorix.alpregio.Emsland.R;

class UseLocationClickListener implements View.OnClickListener {
	final RegionListFragment owner;

	UseLocationClickListener(RegionListFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		Intent result = new Intent();
		result.putExtra("regionId", "useUserLocationAsRegion");
		result.putExtra("regionName", owner.getActivity().getString(R.string.Aktuelle_Position));
		((RegionChooserActivity) owner.getActivity()).onRegionChosen(result);
	}
}
