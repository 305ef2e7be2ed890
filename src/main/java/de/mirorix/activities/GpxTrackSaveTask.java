/*
 * Loads the detailed GPX track for a recorded item, labels it from a menu tree entry and finishes
 * the recording, returning the track as the task result.
 */
package de.mirorix.activities;

import de.mirorix.api.DetailedOoiStore;
import de.mirorix.bundles.MenuTree;
import de.mirorix.framework.CallbackProgressTask;
import de.mirorix.objects.GPXTrack;
import de.mirorix.objects.Ooi;
import de.mirorix.tracking.TrackingUtil;

/**
 * Builds the GPX track in background.
 */
class GpxTrackSaveTask extends CallbackProgressTask {

    final DetailListTabActivity activity;

    GpxTrackSaveTask(final DetailListTabActivity activityPar) {
        super();
        activity = activityPar;
    }

    protected GPXTrack buildTrack(final Object... params) {

        // Callers must pass the Ooi first and the MenuTree second; other types fail these casts.
        Ooi trackItem = (Ooi) params[0];
        MenuTree treeItem = (MenuTree) params[1];

        GPXTrack file = (GPXTrack) DetailedOoiStore.loadDetailed(trackItem);
        // If no detailed track can be loaded, null is returned and no recording is finished.
        if (file != null) {
            file.setActivityId(treeItem.getTreeKey());
            file.setIconName(treeItem.getAction());
            TrackingUtil.finishRecordedTrack(activity, file);
        }
        return file;
    }

    @Override
    protected Object doInBackground(final Object[] params) {
        return buildTrack(params);
    }
}
