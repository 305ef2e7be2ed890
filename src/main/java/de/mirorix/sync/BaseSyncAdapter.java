/*
 * Runs a two-way synchronization for one content authority and leaves the actual transfer to
 * subclasses through pushLocalChanges and pullWebChanges. onPerformSync does nothing unless
 * credentials are stored. Otherwise it resets the cancel flag, picks a direction from the
 * "sync_mode" extra and, for a full run, pushes before it pulls. onSyncCanceled only sets the
 * shared flag, and subclasses poll isCancelled between steps to stop early. A SyncFailedException
 * from either direction is printed, and the framework sync for that account and authority is
 * cancelled.
 */
package de.mirorix.sync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;

import de.mirorix.application.Services;
import de.mirorix.util.DebugLog;

import java.io.SyncFailedException;

public abstract class BaseSyncAdapter extends AbstractThreadedSyncAdapter {
    /**
     * Written by onSyncCanceled and read during the sync run, so every access goes through
     * synchronized(this).
     */
    private boolean cancelled;

    public BaseSyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
    }

    /**
     * This is the local-to-web half. If pushLocalChanges throws, the exception leaves before the
     * pending flag is touched, so a failed push keeps the flag set as well.
     */
    private void runSync(String authority) throws SyncFailedException {
        pushLocalChanges();
        if (!isCancelled()) {
            // The pending flag is cleared only for a run that was not cancelled.
            Services.getCommunityPreferences().setHasPendingSync(authority, false);
        }
    }

    protected void broadcast(String intentAction,
            Bundle extras) {
        // The broadcast carries the given action and the caller's extras.
        Intent intent = new Intent(intentAction);
        intent.putExtras(extras);
        getContext().sendBroadcast(intent);
    }
    
    protected boolean isCancelled() {
        synchronized (this) {
            return cancelled;
        }
    }
    
    protected abstract void pushLocalChanges() throws SyncFailedException;
    
    protected abstract void pullWebChanges() throws SyncFailedException;

    /**
     * Records the span from the start time the requester supplied up to now as the authority's
     * last synchronized range.
     */
    private void saveLastSync(String authority, long startTimestamp) {
        Services.getCommunityPreferences().saveSyncRange(authority, startTimestamp,
                System.currentTimeMillis());
    }

    @Override
    public void onPerformSync(Account account, Bundle extras,
            String authority, ContentProviderClient provider,
            SyncResult syncResult) {
        if (Services.getCommunityPreferences().hasCredentials()) {
            try {
                DebugLog.debug(getClass(), "start synchronizing");
                // initialize
                synchronized (this) {
                    // Reset at the start of each run so that a cancel left over from an earlier
                    // run does not stop this one.
                    cancelled = false;
                }
                
                // With no extras, or no "sync_mode" entry, a full run is done. A value that is
                // present must be the exact name of a SyncMode constant, because valueOf rejects
                // any other string.
                SyncMode mode = SyncMode.ALL;
                if (extras != null) {
                    mode = SyncMode.valueOf(extras.getString("sync_mode", mode.name()));
                }
                
                switch (mode) {
                case LOCAL_TO_WEB:
                    runSync(authority);
                    break;
                case WEB_TO_LOCAL:
                    pullWebChanges();
                    break;
                // ALL and any other mode: push first, then pull only if the push was not
                // cancelled, so local changes are sent before server data is read.
                default:
                    runSync(authority);
                    if (isCancelled()) {
                        break;
                    }
                    
                    pullWebChanges();
                    
                    // The range is saved only for a full run that finished uncancelled, and only
                    // when the requester supplied "sync_start_timestamp". For example, a start of
                    // 1000 and completion at 5000 store the range 1000 to 5000.
                    if (!isCancelled() && extras != null && extras.containsKey("sync_start_timestamp")) {
                        saveLastSync(authority, extras.getLong("sync_start_timestamp"));
                    }
                    break;
                }
            } catch (SyncFailedException e) {
                e.printStackTrace();
                // Cancels the framework's sync for this account and authority.
                ContentResolver.cancelSync(account, authority);
            }
        }
    }
    
    @Override
    public void onSyncCanceled() {
        // The superclass handling runs first; the flag is then set for the running sync to notice
        // at its next isCancelled check.
        super.onSyncCanceled();
        DebugLog.debug(getClass(), "onSyncCanceled()");
        synchronized (this) {
            cancelled = true;
        }
    }
}
