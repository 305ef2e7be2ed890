/*
 * Receives the loaded detailed item, stores it on the tab activity, makes sure it has a route plan
 * and rebuilds the options menu. Then it runs any action that was waiting for the item.
 */
package de.mirorix.activities;

import de.mirorix.framework.ResultCallback;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.routing.RoutePlanCache;

class TourPoiLoadCallback implements ResultCallback<DetailedTourOrPoi> {
    final TourPlanningTabActivity tabActivity;

    TourPoiLoadCallback(final TourPlanningTabActivity mThis) {
        tabActivity = mThis;
    }

    @Override
    public void onNoResult() {
        // do nothing
    }

    @Override
    public void onResult(final DetailedTourOrPoi detailedTourOrPoi) {
        tabActivity.detailedTourOrPoi = detailedTourOrPoi;
        RoutePlanCache.ensurePlan(tabActivity.detailedTourOrPoi);
        tabActivity.supportInvalidateOptionsMenu();
        if (tabActivity.pendingAction != null) {
            tabActivity.pendingAction.update();
            // Cleared after running, so the pending action runs only once per load.
            tabActivity.pendingAction = null;
        }
    }
}
