/*
 * Runnable that PoiMenuActions posts for the share-with-friends item; when run, it calls
 * ShareHelper.share with the activity and the poi.
 */
package de.mirorix.util;

import de.mirorix.activities.BaseActivity;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.share.ShareHelper;

class ShareWithFriendsTask implements Runnable {
    final BaseActivity activity;
    final DetailedTourOrPoi poi;

    ShareWithFriendsTask(BaseActivity activity, DetailedTourOrPoi poi) {
        this.activity = activity;
        this.poi = poi;
    }

    @Override
    public void run() {
        ShareHelper.share(activity, poi);
    }
}
