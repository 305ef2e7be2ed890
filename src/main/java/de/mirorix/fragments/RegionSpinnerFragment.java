/*
 * Shows three cascading spinners over a region tree: countries, then the children of the chosen
 * country, then the children of the chosen province. onRegionsChanged fills the country list and
 * pre-selects a path down to selectedRegionId, and onItemSelected refills the lower lists when a
 * higher choice changes. onClick sends the item of the deepest non-empty spinner to
 * RegionChooserActivity. Each list is owned by the fragment and is the same object its adapter
 * shows, so it is changed in place and followed by notifyDataSetChanged.
 */
package de.mirorix.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;

import de.mirorix.activities.RegionChooserActivity;
import de.mirorix.adapters.RegionSpinnerAdapter;
import de.mirorix.alpregio.Emsland.R;
import de.mirorix.application.MyApplication;
import de.mirorix.objects.ParentRegion;
import de.mirorix.objects.Region;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment with three spinners, displaying countries, provinces and regions.
 */
public class RegionSpinnerFragment extends Fragment implements
		android.view.View.OnClickListener,
		android.widget.AdapterView.OnItemSelectedListener,
		RegionSelectionListener {

	/**
	 * Null until onRegionsChanged first runs; onItemSelected ignores every event until then.
	 */
	private List<Region> rootRegions;
	private List<Region> countries, provinces, regions;
	private RegionSpinnerAdapter countryAdapter, provinceAdapter,
			regionAdapter;
	private Spinner countrySpinner, provinceSpinner, regionSpinner;
	private Button selectButton;
	/**
	 * The three ids are compared with new selections, so picking the current item again does no
	 * work. selectedRegionId starts from the "selectedRegionId" argument and drives preselection.
	 */
	private String selectedCountryId;
	private String selectedProvinceId;
	private String selectedRegionId;

	/**
	 * Each entry is asked for getParentRegion(selectedRegionId), and the first non-null answer is
	 * returned. Without an id or a match, the fallback scans the countries list for the first
	 * entry with content, whatever list was passed in.
	 */
	private Region findPreselectedRegion(List<Region> regions) {
		// try to find active region
		if (selectedRegionId != null) {
			for (int i = 0; i < regions.size(); i++) {
				Region preselect = regions.get(i).getParentRegion(
						selectedRegionId);
				if (preselect != null) {
					return preselect;
				}
			}
		}
		// otherwise take the first country that has content
		for (Region country : countries) {
			if (country.hasContent()) {
				return country;
			}
		}
		return null;
	}

	/**
	 * Null roots are skipped, so the country list may be shorter than the root list.
	 */
	private void populateCountries(List<Region> regions) {
		countries.clear();
		for (int i = 0; i < regions.size(); i++) {
			Region lvl0Region = regions.get(i);
			if (lvl0Region != null) {
				countries.add(lvl0Region);
			}
		}
		countryAdapter.notifyDataSetChanged();
	}

	private void populateProvinces(Region country) {
		provinces.clear();
		// A ParentRegion wrapping the country is always placed at index 0, so the list is never
		// empty after this call. Children with the country's own id are left out.
		provinces.add(new ParentRegion(country));
		ArrayList<Region> provinceList = country.getRegion();
		for (int i = 0; i < provinceList.size(); i++) {
			Region lvl1Region = provinceList.get(i);
			// be sure not to include the country as
			// province
			if (lvl1Region != null
					&& !lvl1Region.getId().equals(country.getId())) {
				provinces.add(lvl1Region);
			}
		}
		provinceAdapter.notifyDataSetChanged();
	}

	/**
	 * Called with the chosen province, so the parameter holds a province here. As above, a
	 * ParentRegion entry goes first and children with the parent's id are skipped.
	 */
	private void populateRegions(Region country) {
		regions.clear();
		regions.add(new ParentRegion(country));
		ArrayList<Region> regionList = country.getRegion();
		for (int i = 0; i < regionList.size(); i++) {
			Region lvl2Region = regionList.get(i);
			// be sure not to include the parent as
			// region
			if (lvl2Region != null
					&& !lvl2Region.getId().equals(country.getId())) {
				regions.add(lvl2Region);
			}
		}
		regionAdapter.notifyDataSetChanged();
	}

	/**
	 * Only refreshes the adapters; the lists themselves are left unchanged.
	 */
	@Override
	public void onRegionsCleared() {
		countryAdapter.notifyDataSetChanged();
		provinceAdapter.notifyDataSetChanged();
		regionAdapter.notifyDataSetChanged();
	}

	/**
	 * If no country is found, the province and region lists keep their previous contents. If the
	 * region level has no match, selectedRegionId is reset to null.
	 */
	@Override
	public void onRegionsChanged(List<Region> recentRegions, List<Region> regions) {
		this.rootRegions = regions;
		populateCountries(this.rootRegions);
		// pre-select the selected region and its parents
		Region preselectedCountry = findPreselectedRegion(countries);
		if (preselectedCountry != null) {
			// Each id is stored before setSelection, so the onItemSelected event that follows sees
			// an equal id and returns without repopulating.
			selectedCountryId = preselectedCountry.getId();
			countrySpinner.setSelection(countryAdapter
					.indexOfId(selectedCountryId));
			populateProvinces(preselectedCountry);
			Region preselectedProvince = findPreselectedRegion(provinces);
			if (preselectedProvince != null) {
				selectedProvinceId = preselectedProvince.getId();
				provinceSpinner.setSelection(provinceAdapter
						.indexOfId(selectedProvinceId));
				populateRegions(preselectedProvince);
				Region preselectedRegion = findPreselectedRegion(this.regions);
				if (preselectedRegion != null) {
					selectedRegionId = preselectedRegion.getId();
					regionSpinner.setSelection(regionAdapter
							.indexOfId(selectedRegionId));
				} else {
					selectedRegionId = null;
				}
			}
		}
	}

	/**
	 * Notify parent activity when the user has made a selection by tapping
	 * button.
	 */
	@Override
	public void onClick(View v) {
		// The deepest spinner with items wins: regions, then provinces, then countries. If all
		// three are empty, an intent without extras is sent.
		if (v == selectButton) {
			Intent extras = new Intent();
			if (regionSpinner.getCount() > 0) {
				Region selectedRegion = (Region) regionSpinner
						.getSelectedItem();
				extras.putExtra("regionId", selectedRegion.getId());
				extras.putExtra("regionName", selectedRegion.getName());
				extras.putExtra("regionBoundingBox",
						selectedRegion.getBbox());
			} else if (provinceSpinner.getCount() > 0) {
				Region selectedProvince = (Region) provinceSpinner
						.getSelectedItem();
				extras.putExtra("regionId", selectedProvince.getId());
				extras.putExtra("regionName", selectedProvince.getName());
				extras.putExtra("regionBoundingBox",
						selectedProvince.getBbox());
			} else if (countrySpinner.getCount() > 0) {
				Region selectedCountry = (Region) countrySpinner
						.getSelectedItem();
				extras.putExtra("regionId", selectedCountry.getId());
				extras.putExtra("regionName", selectedCountry.getName());
				extras.putExtra("regionBoundingBox",
						selectedCountry.getBbox());
			}
			((RegionChooserActivity) getActivity()).onRegionChosen(extras);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.region_spinner_fragment, container,
				false);
		selectButton = (Button) v.findViewById(R.id.selectRegionButton);
		selectButton.setOnClickListener(this);
		// Each level gets its own list, an adapter over that same list with the platform spinner
		// layouts, a prompt, and this fragment as selection listener.
		countries = new ArrayList<Region>();
		countryAdapter = new RegionSpinnerAdapter(getActivity(),
				android.R.layout.simple_spinner_item, this.countries);
		countryAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		countrySpinner = (Spinner) v.findViewById(R.id.spinnerCountries);
		countrySpinner.setPrompt(MyApplication
				.getResourceString(R.string.Land_waehlen));
		countrySpinner.setAdapter(countryAdapter);
		countrySpinner.setOnItemSelectedListener(this);
		provinces = new ArrayList<Region>();
		provinceAdapter = new RegionSpinnerAdapter(getActivity(),
				android.R.layout.simple_spinner_item, this.provinces);
		provinceAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		provinceSpinner = (Spinner) v.findViewById(R.id.spinnerProvinces);
		provinceSpinner.setPrompt(MyApplication
				.getResourceString(R.string.Bundesland_waehlen));
		provinceSpinner.setAdapter(provinceAdapter);
		provinceSpinner.setOnItemSelectedListener(this);
		regions = new ArrayList<Region>();
		regionAdapter = new RegionSpinnerAdapter(getActivity(),
				android.R.layout.simple_spinner_item, this.regions);
		regionAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		regionSpinner = (Spinner) v.findViewById(R.id.spinnerRegions);
		regionSpinner.setPrompt(MyApplication
				.getResourceString(R.string.Region_waehlen));
		regionSpinner.setAdapter(regionAdapter);
		regionSpinner.setOnItemSelectedListener(this);

		// Read after the spinners exist; it only takes effect once onRegionsChanged runs.
		if (getArguments() != null) {
			selectedRegionId = getArguments().getString("selectedRegionId");
		}

		return v;
	}

	/**
	 * Update the spinners whenever user selects a different one.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Also drops the events a spinner fires before data arrives, and the negative positions
		// that mean no selection.
		if (rootRegions == null || position < 0) {
			// ignore
			return;
		}

		if (parent == this.countrySpinner) {
			if (position >= countrySpinner.getCount()) {
				// ignore
				return;
			}
			Region selectedCountry = (Region) countrySpinner
					.getItemAtPosition(position);
			// An unchanged id returns early, which also skips the select-button update at the end.
			if (selectedCountry.getId().equals(selectedCountryId)) {
				// equal, do nothing
				return;
			} else {
				selectedCountryId = selectedCountry.getId();
				// A new country clears the province and region ids first, so the direct call below
				// is not treated as a repeat.
				selectedProvinceId = null;
				selectedRegionId = null;
				populateProvinces(selectedCountry);
				if (provinces.size() > 0) {
					provinceSpinner.setSelection(provinceAdapter
							.indexOfFirstWithContent());
					// now select province and region as
					// well
					onItemSelected(provinceSpinner,
							provinceSpinner.getSelectedView(),
							provinceSpinner.getSelectedItemPosition(),
							provinceSpinner.getSelectedItemId());
				} else {
					// no provinces in list, clear regions
					// list
					regions.clear();
					regionAdapter.notifyDataSetChanged();
				}
			}
		}

		if (parent == provinceSpinner) {
			if (position >= provinceSpinner.getCount()) {
				// ignore
				return;
			}
			Region selectedProvince = (Region) provinceSpinner
					.getItemAtPosition(position);
			if (selectedProvince.getId().equals(selectedProvinceId)) {
				// equal, do nothing
				return;
			} else {
				selectedProvinceId = selectedProvince.getId();
				// The same cascade one level down: the region id is cleared, the region list
				// rebuilt, and the first entry with content is selected and processed.
				selectedRegionId = null;
				populateRegions(selectedProvince);
				if (provinces.size() > 0) {
					regionSpinner.setSelection(regionAdapter
							.indexOfFirstWithContent());
					// now select region as well
					onItemSelected(regionSpinner,
							regionSpinner.getSelectedView(),
							regionSpinner.getSelectedItemPosition(),
							regionSpinner.getSelectedItemId());
				}
			}
		}

		if (parent == regionSpinner) {
			if (position >= regionSpinner.getCount()) {
				return;
			}
			Region selectedRegion = (Region) regionSpinner
					.getItemAtPosition(position);
			if (selectedRegion.getId().equals(selectedRegionId)) {
				// do nothing
				return;
			} else {
				// The region level only records the id because it has no children to refill.
				selectedRegionId = selectedRegion.getId();
			}
		}

		// Runs after any changed selection, at any level. The button's enabled state always
		// follows the country entry that is currently selected.
		if (countryAdapter.isDisabled(this.countrySpinner
				.getSelectedItemPosition())) {
			// the selected country entry is disabled,
			// disable click button
			selectButton.setEnabled(false);
		} else {
			selectButton.setEnabled(true);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		// do nothing for now
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onResume() {
		super.onResume();
		// populate the spinners if they are still empty
		RegionChooserActivity mainActivity = (RegionChooserActivity) getActivity();
		// Fills the spinners on resume only if no countries are shown yet and the activity already
		// has regions; clearRoute() is passed as the recent-region list.
		if (countries.size() == 0 && mainActivity.getRegions() != null) {
			onRegionsChanged((List<Region>) (List) mainActivity.clearRoute(),
					mainActivity.getRegions());
		}
	}
}
