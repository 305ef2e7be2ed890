/*
 * Registers a ConnectivityReceiver for connectivity broadcasts and forwards slow-network events to
 * a ConnectivityListener. register and unregister are synchronized, and repeated calls to either
 * are ignored. The context given to register is kept until unregister, which uses it to remove the
 * receiver.
 */
package de.mirorix.util;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

public class ConnectivityMonitor {
	
	private Context context;
	/**
	 * Package-private so that ConnectivityReceiver can read listener and registered.
	 */
	ConnectivityListener listener;
	private ConnectivityReceiver receiver;
	boolean registered;
	
	public ConnectivityMonitor(ConnectivityListener listener) {
		this.listener = listener;
		receiver = new ConnectivityReceiver(this);
	}
	
	public synchronized void unregister() {
		if (registered) {
			context.unregisterReceiver(receiver);
			context = null;
			registered = false;
		}
	}
	
	public synchronized void register(Context context) {
		if (!registered) {
			this.context = context;
			IntentFilter intentFilter = new IntentFilter();
	        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
	        context.registerReceiver(receiver, intentFilter);
	        registered = true;
		}
	}
}
