package de.mirorix.activities;

import java.util.TimerTask;

/**
 * Runs the delayed progress step on the UI thread.
 */
class ProgressDismissTimerTask extends TimerTask {

    final LoadProgressListener owner;

    ProgressDismissTimerTask(final LoadProgressListener ownerPar) {
        super();
        owner = ownerPar;
    }

    /**
     * The timer fires off the UI thread, so the dialog work is passed to runOnUiThread.
     */
    @Override
    public void run() {
        owner.activity.runOnUiThread(new ShowProgressRunnable(this));
    }
}
