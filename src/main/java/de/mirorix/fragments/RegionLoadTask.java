/*
 * Background task that loads avalanche regions by id from ApiCache and drops those whose report is
 * out of date. Back on the result path it binds the only remaining region, or offers a picker when
 * several remain. When none remain it shows a toast and finishes the activity.
 */
package de.mirorix.fragments;

import android.app.Activity;
import android.widget.Toast;

import de.mirorix.activities.BaseActivity;
import de.mirorix.alpregio.Emsland.R;
import de.mirorix.api.ApiCache;
import de.mirorix.framework.ActivityProgressTask;
import de.mirorix.objects.AvalancheReport.AvalancheRegion;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class RegionLoadTask extends ActivityProgressTask {

    final AvalancheWarningFragment fragment;

    protected RegionLoadTask(AvalancheWarningFragment fragment, BaseActivity activity) {
        super(activity);
        this.fragment = fragment;
    }

    /**
     * Returns null when no ids are given or the cache returns null, and otherwise a list that may
     * be empty after filtering. Runs from doInBackground, off the UI thread.
     */
    protected List<AvalancheRegion> loadRegions(String... ids) {
        List<AvalancheRegion> regions = null;
        if(ids != null && ids.length != 0) {
            ApiCache cache = ApiCache.getInstance(getActivity());
            regions = cache.loadAvalancheRegions(true, ids);
            
            if(regions != null) {
                Iterator<AvalancheRegion> iterator = regions.iterator();
                // filter out all old regions
                while(iterator.hasNext()) {
                    AvalancheRegion region = iterator.next();
                    if(region.reportOutOfDate()) {
                        // Removing through the iterator avoids a ConcurrentModificationException
                        // while walking the list.
                        iterator.remove();
                    }
                }
            }
        }
        
        return regions;
    }

    @Override
    protected void onPrepare() {
        Activity activity = getActivity();
        // The isFinishing check keeps finish from being called on an activity already closing.
        if(activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    /**
     * Null and empty results are handled alike by the toast branch.
     */
    protected void onRegionsLoaded(List<AvalancheRegion> regions) {
        super.onPostExecute(regions);
        if(regions != null && regions.size() > 0) {
            if(regions.size() == 1) {
                AvalancheRegion region = regions.get(0);
                fragment.bindRegion(region);
            }
            else {
                List<String> names = new ArrayList<>();
                for(AvalancheRegion region : regions) {
                    names.add(region.getName());
                }
                
                // Names are added in the same order as the regions list, so the index the picker
                // returns maps straight back to a region.
                AlertDialogBuilder builder = AlertDialogFragment.builder()
                        .setTitleId(R.string.Region_waehlen)
                        .setMenuItems(names)
                        .setNegativeButtonId(R.string.Abbrechen)
                        .setCancelable(true);
                
                fragment.showDialogWithListener(builder, new RegionPickListener(this, regions));
            }
        } else {
            Toast.makeText(getActivity(), R.string.Fuer_diese_Region_liegt_kein_gültiger_Bericht_vor, Toast.LENGTH_LONG).show();
            getActivity().finish();
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // Expects the parameters to arrive as a String array of region ids, as passed in from
        // onActivityCreated.
        return loadRegions((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        onRegionsLoaded((List) result);
    }
}
