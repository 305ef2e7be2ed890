package de.mirorix.framework;

import java.util.TimerTask;

/**
 * Shows the progress dialog on the UI thread once the timer fires while the activity is still active.
 */
class RefreshTask extends TimerTask {
    /**
     * The progress task whose activity is checked and whose dialog is created when the timer
     * fires.
     */
    final ActivityProgressTask activity;

    RefreshTask(ActivityProgressTask activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // This runs on the timer thread, so it only checks isActive here and posts dialog creation
        // to the UI thread.
        if (((ActivityProgressTask) activity).activity.isActive()) {
            ((ActivityProgressTask) activity).activity.runOnUiThread(new UiUpdateRunnable(this));
        }
    }
}
