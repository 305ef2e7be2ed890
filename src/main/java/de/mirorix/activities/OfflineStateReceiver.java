/*
 * Keeps items in the activity's container in step with offline broadcasts. A saved-offline notice
 * marks the matching item, and a tour ID change gives the matching item the new ID and the TOUR
 * type. In both cases the container's listeners are refreshed afterwards.
 */
package de.mirorix.activities;

import de.mirorix.objects.OoiType;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.util.AppBroadcastReceiver;
import de.mirorix.util.DebugLog;

/**
 * Updates the detail list data if notified about offline loading.
 */
class OfflineStateReceiver extends AppBroadcastReceiver {

    final BaseDetailListActivity activity;

    OfflineStateReceiver(final BaseDetailListActivity activityPar) {
        activity = activityPar;
    }

    @Override
    public void onSavedOffline(final String id) {
        // Only the first item with a matching ID is changed; if no item matches, nothing happens,
        // and no refresh is made.
        for (TourOrPoi item : activity.container.getElements()) {
            if (item.getId().equals(id)) {
                item.setSavedOffline(true);
                activity.container.refreshListeners();
                break;
            }
        }
    }

    @Override
    public void onTourIdChanged(final String oldId, final String newId) {
        for (TourOrPoi item : activity.container.getElements()) {
            if (item.getId().equals(oldId)) {
                DebugLog.error(getClass(), "Broadcast: tour-id changed from " + oldId + " to " +
                        newId + " -> object found and modified");
                item.setId(newId);
                item.setType(OoiType.TOUR);
                activity.container.refreshListeners();
                break;
            }
        }
    }
}
