package de.mirorix.api;

import android.app.ProgressDialog;

class ShowProgressRunnable implements Runnable {

    final ProgressDelayTask timerTask;

    /**
     * Creates the runnable for the given timer task.
     * 
     * @param timerTask containing the timer to synchronize on
     */
    ShowProgressRunnable(ProgressDelayTask timerTask) {
        this.timerTask = timerTask;
    }

    /**
     * Holds the timer's lock, so cancelProgress cannot cancel between the check and the show, and
     * any dialog created here is visible to its dismiss.
     */
    @Override
    public void run() {
        synchronized (timerTask.task.timer) {
            // Only show the progress dialog if timer was not canceled in the meantime.
            if (!timerTask.task.timer.isCancelled()) {
                timerTask.task.progressDialog = ProgressDialog.show(timerTask.task.activity, "",
                        timerTask.task.activity.getString(timerTask.task.progressMessageId), true,
                        false);
            }
        }
    }
}
