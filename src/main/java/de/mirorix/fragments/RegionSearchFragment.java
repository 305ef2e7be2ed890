package de.mirorix.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.mirorix.activities.RegionChooserActivity;
import de.mirorix.adapters.BaseSelectableAdapter;
import de.mirorix.adapters.RegionAdapter;
import de.mirorix.alpregio.Emsland.R;
import de.mirorix.application.Services;
import de.mirorix.objects.GeocoderRegion;
import de.mirorix.objects.Region;
import de.mirorix.objects.TreeType;
import de.mirorix.util.TextHelper;
import de.mirorix.views.ClearableEditText;

import java.util.ArrayList;
import java.util.List;

/**
 * Search tab of the region chooser. It shows the recent regions of the current tree type until a
 * geocoding search finds matches, then it shows those matches instead.
 */
public class RegionSearchFragment extends ChildFragmentHost<Region> implements RegionSelectionListener {

	List<Region> regionList;
	ClearableEditText searchField;
	Button searchButton;
	TextView headerText;
	String searchQuery;
	List<Region> searchResults;
	private RegionAdapter resultAdapter;

	final void showSearchResults() {

		// display the search query in the header, hide the search field and
		// show the button in its place with the same height
		headerText.setText(TextHelper.appendRoute(getActivity(),
				getString(R.string.Suchergebnisse) + " "
						+ getString(R.string.fuer), searchQuery));
		// Field height plus both vertical margins, e.g. 48 + 8 + 8 = 64 px, so the button takes
		// exactly the space of the field it replaces.
		int fieldHeight = searchField.getHeight();
		LinearLayout.LayoutParams fieldLp = (LinearLayout.LayoutParams) searchField
				.getLayoutParams();
		fieldHeight = fieldHeight + fieldLp.bottomMargin + fieldLp.topMargin;
		searchButton.setHeight(fieldHeight);
		searchField.setVisibility(View.GONE);
		searchButton.setVisibility(View.VISIBLE);
	}

	@Override
	protected BaseSelectableAdapter<Region> createAdapter(Context ctx) {
		// Kept in a field so onRegionsChanged and onResume can reach it; it is null until
		// createAdapter has run.
		resultAdapter = new RegionAdapter(getBaseActivity());
		return resultAdapter;
	}

	@Override
	public void onRegionsCleared() {
	}

	/**
	 * Passes the chosen region to the activity.
	 */
	@Override
	public void onItemClick(Region region) {
		super.onItemClick(region);

		Intent extras = new Intent();
		extras.putExtra("regionId", region.getId());
		extras.putExtra("regionName", region.getName());
		extras.putExtra("regionBoundingBox", region.getBbox());

		// Only search hits of type GeocoderRegion with a result carry the geocoder extra; other
		// regions send only id, name and bounding box.
		if (region instanceof GeocoderRegion
				&& ((GeocoderRegion) region).getGeocoderResult() != null) {
			extras.putExtra("regionGeocoderResult",
					((GeocoderRegion) region).getGeocoderResult());
		}
		((RegionChooserActivity) getActivity()).onRegionChosen(extras);
	}

	/**
	 * Stores the list of all regions for the search and shows either the
	 * search results or the recent regions of the current tree type.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void onRegionsChanged(List<Region> recentRegions, List<Region> regions) {
		// RegionGeocodingTask matches search hits against regionList. recentRegions may be null,
		// as when the task calls back with results, because it is read only in the else branch.
		this.regionList = regions;

		if (searchResults.size() > 0) {
			// display search list if we have results
			resultAdapter.setItems(searchResults);
		} else {
			// otherwise display the recent regions of the current tree type
			List<Region> items = new ArrayList<Region>();
			String treeTypeName = getActivity().getIntent().getStringExtra("treeType");
			// A missing extra leaves the list empty; a name that is no TreeType constant makes
			// valueOf throw IllegalArgumentException.
			TreeType treeType = treeTypeName != null ? TreeType
					.valueOf(treeTypeName) : null;
			if (treeType != null) {
				items.addAll(Services.getSearchFilterPreferences(treeType).getLastSearchedRegions(
						recentRegions));
			}
			resultAdapter.setItems(items);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created here and not in onCreateView, so results outlive a recreated view and the list
		// is never null when onRegionsChanged or onResume read it.
		searchResults = new ArrayList<Region>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.region_search_fragment, container,
				false);

		// find the search field in layout
		searchField = (ClearableEditText) v
				.findViewById(R.id.region_search_fragment_edittext);
		searchField.addTextListener(new SearchViewListener(this));

		// find the header text view in layout
		headerText = (TextView) v
				.findViewById(R.id.region_search_fragment_textview);

		// find the results button in layout
		searchButton = (Button) v
				.findViewById(R.id.region_search_fragment_button);
		searchButton.setOnClickListener(new SearchButtonClickListener(this));

		return v;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onResume() {
		super.onResume();

		RegionChooserActivity mainActivity = (RegionChooserActivity) getActivity();
		// Fills the list only while it is empty, so a list already shown is not replaced on every
		// resume.
		if (resultAdapter.getCount() == 0 && mainActivity.clearRoute() != null
				&& mainActivity.clearRoute().size() > 0) {
			onRegionsChanged((List<Region>) (List) mainActivity.clearRoute(),
					mainActivity.getRegions());
		}

		// After the view is recreated while results are still held, this restores the results
		// header and the button in place of the field.
		if (searchResults.size() > 0) {
			showSearchResults();
		}
	}

}
