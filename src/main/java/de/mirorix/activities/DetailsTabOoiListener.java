/*
 * Keeps a details tab in step with broadcasts about the object it shows. Each handler acts only
 * when the event's id matches the id of the activity's current ooi. It then cancels any running
 * load without interrupting its thread and calls reloadData. The activity's ooi, details and
 * loadTask fields are read, and in one case replaced, from here.
 */
package de.mirorix.activities;

import de.mirorix.objects.Ooi;
import de.mirorix.objects.OoiType;
import de.mirorix.util.AppBroadcastReceiver;

class DetailsTabOoiListener extends AppBroadcastReceiver {

    final DetailsTabActivity activity;

    DetailsTabOoiListener(DetailsTabActivity detailsTabActivity) {

        activity = detailsTabActivity;
    }

    @Override
    public void onSavedOffline(String tourId) {
        // Reloads only when the saved tour is the one on screen and the loaded details do not yet
        // report being saved offline. While details is still null, nothing is reloaded.
        if (activity.ooi != null && activity.ooi.getId() != null && activity
                .ooi
                .getId().equals(tourId) &&
                activity.details != null
                && !activity.details
                .isSavedOffline()) {

            // cancel the running load and reload
            if (activity.loadTask != null) {
                activity.loadTask.cancel(false);
            }
            activity.reloadData();
        }
    }

    @Override
    public void onTourIdChanged(String oldId, String newId) {
        // When the shown tour's id is replaced, the activity switches to a new TOUR object with
        // the new id, whatever type the old object had.
        if (activity.ooi != null && activity.ooi.getId() != null && activity
                .ooi
                .getId().equals(oldId)
                ) {

            // change current ooi id
            activity.ooi = new Ooi(newId, OoiType.TOUR);
            // Writing the new object back into the "ooi" extra makes later reads of the intent
            // return the new id instead of the old one.
            activity.getIntent().putExtra("ooi", activity.ooi);

            // cancel the running load and reload
            if (activity.loadTask != null) {
                activity.loadTask.cancel(false);
            }
            activity.reloadData();
        }
    }

}
