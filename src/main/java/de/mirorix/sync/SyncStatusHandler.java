/*
 * Forwards sync-status callbacks to the activity's UI thread. Each change, whatever its type mask,
 * posts a new SyncCheckRunnable built around this handler.
 */
package de.mirorix.sync;

import android.app.Activity;
import android.content.SyncStatusObserver;

class SyncStatusHandler implements SyncStatusObserver {
    final SyncIndicator owner;
    final Activity activity;
    
    SyncStatusHandler(SyncIndicator owner, Activity activity) {
        super();
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    public void onStatusChanged(int which) {
        activity.runOnUiThread(new SyncCheckRunnable(this));
    }
}
