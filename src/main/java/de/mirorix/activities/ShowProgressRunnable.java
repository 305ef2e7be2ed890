/*
 * Shows the cancelable loading dialog for the owner of a delayed-progress timer, reached through
 * the parent task. It locks the owner's delay timer, so the cancellation check and the dialog
 * creation happen as one step against other code that locks the same timer. The dialog is shown
 * only while that timer is not cancelled and the activity is active.
 */
package de.mirorix.activities;

import android.app.ProgressDialog;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.util.DebugLog;

class ShowProgressRunnable implements Runnable {

    final ProgressDismissTimerTask parent;

    ShowProgressRunnable(ProgressDismissTimerTask task) {
        this.parent = task;
    }

    @Override
    public void run() {

        synchronized (parent.owner.delayTimer) {
            if (!parent.owner.delayTimer.isCancelled() && parent.owner.activity.isActive()) {
                DebugLog.info(getClass(), "show progress");
                parent.owner.progressDialog = ProgressDialog.show(parent.owner.activity, "",
                                                parent.owner.activity
                                                        .getString(R.string._Wird_geladen_____),
                                                true,
                                                true, new ProgressCancelListener(this));
                // Touching outside the dialog does not cancel it. The back key still can, which
                // runs ProgressCancelListener and finishes the activity.
                parent.owner.progressDialog.setCanceledOnTouchOutside(false);
            }
        }
    }

}
