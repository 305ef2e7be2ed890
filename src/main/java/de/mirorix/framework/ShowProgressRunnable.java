/*
 * Runs on the UI thread and shows the owner's progress dialog, which cannot be cancelled. The
 * dialog is shown under the lock of the owner's delay timer and only if that timer has not been
 * cancelled in the meantime.
 */
package de.mirorix.framework;

import android.app.ProgressDialog;

import de.mirorix.alpregio.Emsland.R;

/**
 * Implementation class for showing a progress dialog on the UI thread.
 *
 */
class ShowProgressRunnable implements Runnable {
    final DelayedProgressTask timerTask;

    ShowProgressRunnable(DelayedProgressTask delayedProgressTask) {
        this.timerTask = delayedProgressTask;
    }

    @Override
    public void run() {
        synchronized (timerTask.owner.delayTimer) {
            if (!timerTask.owner.delayTimer.isCancelled()) {
                timerTask.owner.progressDialog = ProgressDialog.show(timerTask.owner.activity, "", timerTask.owner.activity.getString(R.string._Wird_geladen_____), true, false);
            }
        }
    }
}
