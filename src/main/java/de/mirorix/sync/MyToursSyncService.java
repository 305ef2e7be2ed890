/*
 * Binds clients to one TourSyncAdapter kept in a static field. The first onCreate creates it from
 * the application context, and later instances reuse it.
 */
package de.mirorix.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class MyToursSyncService extends Service {

	private static TourSyncAdapter adapter = null;

	@Override
	public IBinder onBind(final Intent intent) {
		return adapter.getSyncAdapterBinder();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		if (adapter == null) {
			adapter = new TourSyncAdapter(getApplicationContext(), true);
		}
	}
}
