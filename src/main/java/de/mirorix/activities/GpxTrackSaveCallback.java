/*
 * Reports progress of a GPX track save on the detail list activity and puts the saved track into
 * its object container.
 */
package de.mirorix.activities;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.framework.ProgressCallback;
import de.mirorix.objects.DetailListObjectContainer;
import de.mirorix.objects.GPXTrack;

/**
 * Performs updates when the GPX track has been saved.
 */
class GpxTrackSaveCallback implements ProgressCallback<GPXTrack> {

    final DetailListTabActivity activity;

    GpxTrackSaveCallback(final DetailListTabActivity activityPar) {
        activity = activityPar;
    }

    @Override
    public void showProgress() {
        activity.showInfoMessage(R.string._Wird_gespeichert____);
    }

    @Override
    public void hideProgress() {
        activity.dismissProgressDialogDelayed();
    }

    @Override
    public void onResult(final GPXTrack result) {
        if (result != null) {
            DetailListObjectContainer container = activity.getObjectContainer();
            // Removing first and then adding means a track already in the container is replaced by
            // the saved one rather than added again; a null result changes nothing.
            container.remove(result);
            container.add(result);
        }
    }

    @Override
    public void onNoResult() {
        // Nothing to do.
    }
}
