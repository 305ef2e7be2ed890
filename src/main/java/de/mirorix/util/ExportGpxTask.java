/*
 * Runnable that PoiMenuActions posts for the GPX export item; when run, it calls
 * ShareHelper.shareGpx with the activity and the tour or POI.
 */
package de.mirorix.util;

import de.mirorix.activities.BaseActivity;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.share.ShareHelper;

class ExportGpxTask implements Runnable {
    final BaseActivity activity;
    final DetailedTourOrPoi poi;

    ExportGpxTask(BaseActivity activity, DetailedTourOrPoi poi) {
        this.activity = activity;
        this.poi = poi;
    }

    @Override
    public void run() {
        ShareHelper.shareGpx(activity, poi);
    }
}
