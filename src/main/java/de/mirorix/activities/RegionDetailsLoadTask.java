/*
 * Loads a region's description for the details screen. loadRegionDescription fetches it through
 * the shared ApiCache, attaches the top ten tours when their ids are present, and preloads the
 * fragment. onRegionDescriptionLoaded stores the description on the activity, sets the toolbar
 * title and shows it. If nothing was loaded, it shows a connection error dialog instead.
 */
package de.mirorix.activities;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.api.ApiCache;
import de.mirorix.fragments.RegionDescriptionFragment;
import de.mirorix.framework.ActivityProgressTask;
import de.mirorix.objects.Id;
import de.mirorix.objects.RegionDescription;
import de.mirorix.objects.TourOrPoi;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

class RegionDetailsLoadTask extends ActivityProgressTask {
	
	final RegionDetailsActivity activity;
	private String regionId;
	private ApiCache regionApi;
	
	public RegionDetailsLoadTask(RegionDetailsActivity activity, BaseActivity owner, String regionId) {
		super(owner);
		this.activity = activity;
		this.regionId = regionId;
		// The cache instance is taken from the owner activity once, at construction.
		regionApi = ApiCache.getInstance(owner);
	}
	
	/**
	 * Converts the Id objects to plain strings and loads those objects in one call. It then copies
	 * the returned set into a list, so the tour order follows the set's iteration order.
	 */
	private ArrayList<TourOrPoi> loadTopTours(List<Id> topTenTourIds) {
		List<String> topTenTourStringIds = new ArrayList<String>();
        for (Id id : topTenTourIds) {
            topTenTourStringIds.add(id.getId());
        }
		Set<? extends TourOrPoi> topTenTours = regionApi.loadAdditionalObjects(topTenTourStringIds, false);
        return new ArrayList<TourOrPoi>(topTenTours);
	}

	protected RegionDescription loadRegionDescription(Void... arg0) {
		RegionDescription regionDescription = regionApi.getRegionDescription(regionId);
		
		if (regionDescription != null) {
            if (regionDescription.hasTopTenTourIds()) {
                regionDescription.setTopTenTours(loadTopTours(regionDescription.getTopTenTourIds()));
            }
			RegionDescriptionFragment regionDetailsInstance = activity.clearRoute();
			if (regionDetailsInstance != null) {
				regionDetailsInstance.preload(regionDescription);
			}
		}		
		else {
			regionDescription = null;
		}
		return regionDescription;
	}

	@Override
	protected void onPrepare() {
		getActivity().finish();
	}
	
	protected void onRegionDescriptionLoaded(RegionDescription regionDescription) {
		// The base onPostExecute is called directly, because the override below delegates back
		// into this method.
		super.onPostExecute(regionDescription);
		if (regionDescription != null) {
			activity.regionDescription = regionDescription;
			activity.setToolbarTitle(regionDescription.getTitle());

			RegionDescriptionFragment regionDetailsInstance = activity.clearRoute();
			if (regionDetailsInstance != null) {
				regionDetailsInstance.show(regionDescription);
			}
		}
		else {
			// A null description ends here, with the connection error dialog instead of any
			// content.
			activity.showNegativeDialog(R.string.Verbindungsfehler, R.string.Die_Daten_konnten_nicht_geladen_werden__bitte_ueberpruefen_Sie_Ihre_Internetverbindung_);
		}
	}

    @Override
    protected Object doInBackground(Object[] objects) {
        return loadRegionDescription((Void[]) objects);
    }

    @Override
    protected void onPostExecute(Object result) {
        onRegionDescriptionLoaded((RegionDescription) result);
    }
}
