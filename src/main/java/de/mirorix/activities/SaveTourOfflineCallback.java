/*
 * When routing reports an update, starts saving the tour offline from the tab activity, passing
 * true as the launcher's flag.
 */
package de.mirorix.activities;

import de.mirorix.routing.RoutingUpdateListener;
import de.mirorix.saveoffline.SaveOfflineLauncher;

class SaveTourOfflineCallback implements RoutingUpdateListener {
    final TourPlanningTabActivity tabActivity;

    SaveTourOfflineCallback(final TourPlanningTabActivity mThis) {
        tabActivity = mThis;
    }

    @Override
    public void update() {
        SaveOfflineLauncher.startSaveOffline(tabActivity, true);
    }
}
