/*
 * Follows the element loader's lifecycle for the detail list activity. Each start schedules a 400
 * ms timer that posts the progress step to the UI thread, and each update or finish cancels that
 * timer and dismisses a showing dialog. Non-forced updates refresh the content at once and set a
 * flag, so the finish step refreshes once more. A finish without messages reloads the list, while
 * one with messages cancels loading and shows a dialog.
 */
package de.mirorix.activities;

import android.app.ProgressDialog;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.api.ElementLoaderListener;
import de.mirorix.api.ElementLoaderTask;
import de.mirorix.framework.CancellableTimer;
import de.mirorix.objects.BasketType;
import de.mirorix.util.DebugLog;
import de.mirorix.util.TextHelper;

/**
 * Displays the progress dialog when an earlier defined time interval has
 * exceeded, and updates the activity as required.
 */
class LoadProgressListener implements ElementLoaderListener {

    final DetailListTabActivity activity;

    ProgressDialog progressDialog;

    CancellableTimer delayTimer;

    private boolean pendingRefresh;

    LoadProgressListener(final DetailListTabActivity activityPar) {
        super();
        this.activity = activityPar;
    }

    /**
     * Does nothing when there is no timer or it is already cancelled, so a dialog is only
     * dismissed together with a live timer.
     */
    private void cancelPending() {
        if (delayTimer != null && !delayTimer.isCancelled()) {
            synchronized (delayTimer) {
                delayTimer.cancel();
                if (progressDialog != null && progressDialog.isShowing()) {
                    DebugLog.info(getClass(), "hide progress");
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        }
    }

    @Override
    public void onTaskStarted(final ElementLoaderTask task) {
        cancelPending();

        delayTimer = new CancellableTimer();
        delayTimer.schedule(new ProgressDismissTimerTask(this), 400L);

        activity.setLoading(true);
    }

    @Override
    public void onTaskUpdated(final ElementLoaderTask task, final boolean forceRefresh, final
    String statusText) {

        cancelPending();

        // Forced updates skip this refresh, and pendingRefresh makes onTaskFinished refresh again
        // even when the activity was not resumed at this point.
        if (!forceRefresh) {
            pendingRefresh = true;
            if (activity.isActivityResumed()) {
                activity.updateContent(true);
            } else {
                DebugLog.debug(getClass(), "activity is not resumed");
            }
        }

        // The status text replaces the toolbar title only while a query text is entered.
        if (TextHelper.isNotBlank(activity.getQueryText()) && statusText != null) {
            activity.setToolbarTitle(statusText);
        }
    }

    @Override
    public void onTaskFinished(final ElementLoaderTask task, final int[] messageIds) {
        cancelPending();
        activity.setLoading(false);

        if (messageIds == null) {
            if (pendingRefresh) {
                activity.updateContent(true);
                pendingRefresh = false;
            }

            if (activity.isActive()) {
                activity.reloadList();
                activity.supportInvalidateOptionsMenu();
            }

        } else {
            activity.cancelLoad();

            // messageIds must hold at least two string resources. Comment and condition baskets,
            // and the no-current-condition message, get an info dialog, and all other cases get a
            // negative dialog.
            if (BasketType.MYCOMMENTS.getId().equals(activity.basketId)
                    || BasketType.MYCONDITIONS.getId().equals(activity.basketId)
                    || messageIds[1] == R.string.In_diesem_Zeitraum_keine_aktuelle_Bedingung_gefunden_) {
                activity.showInfoDialog(messageIds[0], messageIds[1]);

            } else {
                activity.showNegativeDialog(messageIds[0], messageIds[1]);
            }
        }
    }
}
