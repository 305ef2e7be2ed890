/*
 * Receives connectivity-change broadcasts for its owning ConnectivityMonitor. While the owner is
 * registered, it calls the owner's listener whenever NetworkUtils reports the active network as
 * slow.
 */
package de.mirorix.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

class ConnectivityReceiver extends BroadcastReceiver {

	final ConnectivityMonitor owner;

	ConnectivityReceiver(ConnectivityMonitor owner) {
		this.owner = owner;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Broadcasts that arrive while the owner is not marked registered are ignored.
		if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION) && owner.registered) {
			DebugLog.debug(getClass(), "Network connectivity status changed");
			if (NetworkUtils.isSlowConnection() && owner.listener != null) {
				DebugLog.debug(getClass(), "Bad network connection detected");
				owner.listener.onBadConnection();
			}
		}
	}
	

}
