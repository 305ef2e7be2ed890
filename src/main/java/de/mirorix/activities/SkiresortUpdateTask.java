/*
 * Refreshes the cached ski resort data in the background at most once per calendar day. It first
 * looks up the ski resort category and stores its ids on the activity, where the search task later
 * reads them. It then reads the cache's last modified time as milliseconds and starts a background
 * update when that time is unknown or falls on a different day from now.
 */
package de.mirorix.activities;

import de.mirorix.framework.ActivityProgressTask;
import de.mirorix.objects.CategoryItem;
import de.mirorix.objects.TreeType;
import de.mirorix.util.DebugLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

class SkiresortUpdateTask extends ActivityProgressTask {
    final SkiresortActivity skiresortActivity;

    public SkiresortUpdateTask(final SkiresortActivity mThis, final BaseActivity activity) {
        super(activity);
        skiresortActivity = mThis;
    }

    protected Object updateSkiresortsInBackground(final Void... voids) {
        CategoryItem item = skiresortActivity.tourDataManager.getCategoryItem(TreeType.SKIRESORT);
        // Set before any other step, so a missing category leaves the shared field null and the
        // search then reports no result.
        skiresortActivity.categoryIds = item == null ? null : item.getIdOrChildIds();
        if (skiresortActivity.categoryIds == null) {
            DebugLog.error(getClass(), "Aborted updating skiresorts cause categoryId is missing");
        } else {
            Date lastModified = null;
            try {
                // A missing or non-numeric value makes parseLong throw NumberFormatException,
                // which leaves lastModified null and forces an update.
                long lastModifiedL = Long.parseLong(skiresortActivity.apiCache
                        .getLastModified(skiresortActivity.categoryIds));
                lastModified = new Date(lastModifiedL);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            Date now = new Date(System.currentTimeMillis());
            // Comparing yyyyMMdd strings checks calendar days, not elapsed time: a change at 23:59
            // and a check at 00:01 give different strings and trigger an update, while two times
            // on the same day never do.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.GERMAN);

            // Execute update, if necessary
            if ((lastModified == null)
                    || !sdf.format(lastModified).equals(sdf.format(now))) {
                DebugLog.error(getClass(), "Updating skiresorts");
                skiresortActivity.apiCache.startBackgroundUpdate(skiresortActivity.categoryIds,
                        TreeType.SKIRESORT, false, null, "");
                DebugLog.error(getClass(), "Updating done");
            }
        }
        // No result is returned; the refresh only changes the cache.
        return null;
    }

    @Override
    protected void onPrepare() {
        getActivity().finish();
    }

    @Override
    protected Object doInBackground(final Object[] params) {
        return updateSkiresortsInBackground((Void[]) params);
    }
}
