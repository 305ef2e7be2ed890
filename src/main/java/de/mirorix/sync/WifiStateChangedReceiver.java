/*
 * Starts or cancels all syncs when the broadcast arrives, but only if community credentials are
 * stored. With wifi it syncs when anything is pending or the last sync ended over half an hour
 * ago. Without wifi it cancels unless mobile sync is allowed or excepted.
 */
package de.mirorix.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import de.mirorix.application.Services;
import de.mirorix.util.DebugLog;
import de.mirorix.util.NetworkUtils;

/**
 * Broadcast receiver handling wifi state changes.
 */
public class WifiStateChangedReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, final Intent intent) {
		if (Services.getCommunityPreferences().hasCredentials()) {
			final boolean hasWifi = NetworkUtils.isWifi();
			// last sync is older than 30 minutes
			final boolean syncTimeout = System.currentTimeMillis() - Services.getCommunityPreferences().getLatestSyncEnd()
										> 1800000L;
			if (hasWifi && (Services.getCommunityPreferences().hasAnyPendingSync() || syncTimeout)) {
				DebugLog.debug(getClass(), "wifi detected: start sync");
				SyncManager.syncAll();
			} else if (!hasWifi && !Services.getCommunityPreferences().isAllowMobileSync() && !Services.getCommunityPreferences().isMobileSyncException()) {
				DebugLog.debug(getClass(), "no wifi available: cancel sync");
				SyncManager.cancelAllSync();
			}
		}
	}
}
