package de.mirorix.sync;

import android.content.ContentResolver;
import android.content.SyncStatusObserver;

import de.mirorix.application.Services;

/**
 * On the first status change with none of the four providers syncing, clears the sync-now request
 * and unregisters itself.
 */
final class StatusObserver implements SyncStatusObserver {

	@Override
	public void onStatusChanged(int which) {
		if (!SyncManager.isSyncingContent()) {

			Services.getCommunityPreferences().setMobileSyncException(false);

            if(SyncManager.statusListener != null) {
                ContentResolver.removeStatusChangeListener(SyncManager.statusListener);
                SyncManager.statusListener = null;
            }
		}
	}
}
