/*
 * Relays collector results to the activity. Success refreshes its list with the returned tours or
 * POIs, an error closes it, and both clear the loading state.
 */
package de.mirorix.tools;

import de.mirorix.objects.TourOrPoi;

import java.util.Set;

class GeoGamingActivityCallback implements CollectorCallback{
    final GeoGamingActivity activity;
    GeoGamingActivityCallback(GeoGamingActivity activity){
        this.activity = activity;
    }

    @Override
    public void onError() {
        this.activity.setLoading(false);
        this.activity.finish();
    }

    @Override
    public void onSuccess(Set<TourOrPoi> tourOrPois) {
        this.activity.refreshList(tourOrPois);
        this.activity.setLoading(false);
    }
}
