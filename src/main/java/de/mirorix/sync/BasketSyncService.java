/*
 * Returns the binder of one WebBasketSync adapter. The static field keeps that adapter across
 * service instances, so onCreate builds it only once, from the application context.
 */
package de.mirorix.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Bound service handling synchronisation of baskets.
 */
public class BasketSyncService extends Service {

	private static WebBasketSync adapter = null;

	@Override
	public IBinder onBind(final Intent intent) {
		return adapter.getSyncAdapterBinder();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		if (adapter == null) {
			adapter = new WebBasketSync(getApplicationContext(), true);
		}
	}
}
