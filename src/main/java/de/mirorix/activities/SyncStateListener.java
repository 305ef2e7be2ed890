/*
 * Forwards the boolean from a sync callback, true when a sync is pending, to the activity's
 * updatePendingSync without further checks.
 */
package de.mirorix.activities;

import de.mirorix.sync.BooleanCallback;

/**
 * Passes the synchronization state on to the activity.
 */
class SyncStateListener implements BooleanCallback {

    final DetailListTabActivity activity;

    SyncStateListener(final DetailListTabActivity activityPar) {
        activity = activityPar;
    }

    @Override
    public void onResult(final boolean pendingSync) {
        activity.updatePendingSync(pendingSync);
    }
}
