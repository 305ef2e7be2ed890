/*
 * Runnable that PoiMenuActions posts for the export item; when run, it hands the poi, cast to
 * TourOrPoi, to ShareHelper.sharePdf with the activity.
 */
package de.mirorix.util;

import de.mirorix.activities.BaseActivity;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.share.ShareHelper;

class ShareExportTask implements Runnable {
    final BaseActivity activity;
    final DetailedTourOrPoi poi;

    ShareExportTask(BaseActivity activity, DetailedTourOrPoi poi) {
        this.activity = activity;
        this.poi = poi;
    }

    @Override
    public void run() {
        ShareHelper.sharePdf(activity, (TourOrPoi) poi);
    }
}
