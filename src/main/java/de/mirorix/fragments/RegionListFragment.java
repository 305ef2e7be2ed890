/*
 * Lists regions and reports the user's choice to the hosting RegionChooserActivity, which each
 * activity cast here assumes. Region clicks send the region's id, name and bounding box; the
 * location and all-regions buttons send fixed ids through their own listeners. The adapter is
 * filled from region change callbacks or, on resume, from the activity while it is still empty.
 */
package de.mirorix.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import de.mirorix.activities.RegionChooserActivity;
import de.mirorix.adapters.BaseSelectableAdapter;
import de.mirorix.adapters.RegionAdapter;
import de.mirorix.alpregio.Emsland.R;
import de.mirorix.objects.Region;
import de.mirorix.util.DebugLog;
import de.mirorix.views.ListButton;

import java.util.List;

public class RegionListFragment extends ChildFragmentHost<Region> implements RegionSelectionListener {
	private RegionAdapter adapter;
	private ListButton allRegionsButton;

	@Override
	public void onRegionsCleared() {
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(Region item) {
		super.onItemClick(item);
		Intent result = new Intent();
		result.putExtra("regionId", item.getId());
		result.putExtra("regionName", item.getName());
		// The bounding box is sent only for real regions; the button results carry just an id and
		// a name.
		result.putExtra("regionBoundingBox", item.getBbox());

		((RegionChooserActivity) getActivity()).onRegionChosen(result);
	}

	@Override
	public void onRegionsChanged(List<Region> newRegions, List<Region> oldRegions) {
		adapter.setItems(newRegions);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		final ListView listView = getListView();
		listView.setFastScrollEnabled(true);

		DebugLog.debug(getClass(), "onActivityCreated");
	}

	@Override
	protected BaseSelectableAdapter<Region> createAdapter(Context context) {
		// Built with the host activity rather than the passed context, and kept for later updates.
		adapter = new RegionAdapter(getBaseActivity());
		return adapter;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.region_list_fragment, container, false);

		ListButton locationButton = (ListButton) view.findViewById(R.id.region_list_fragment_use_position);
		locationButton.setOnClickListener(new UseLocationClickListener(this));

		allRegionsButton = (ListButton) view.findViewById(R.id.region_list_fragment_all_regions);
		allRegionsButton.setOnClickListener(new AllRegionsClickListener(this));

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		DebugLog.debug(getClass(), "onResume");

		final RegionChooserActivity activity = (RegionChooserActivity) getActivity();
		// The all-regions option is offered only when the activity has category ids.
		allRegionsButton.setVisibility(activity.hasCategoryIds() ? View.VISIBLE : View.GONE);
		// Refills only an empty adapter, and only when activity.clearRoute() returns a non-empty
		// list; the unchecked cast treats that list as regions.
		if (adapter.getCount() == 0) {
			if (activity.clearRoute() != null && activity.clearRoute().size() > 0) {
				onRegionsChanged((List<Region>) (List) activity.clearRoute(), activity.getRegions());
			}
		}
	}
}
