package de.mirorix.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Bound service handling synchronisation of own conditions.
 */
public class MyConditionsSyncService extends Service {

	private static CommentSyncAdapter adapter = null;

	/* (non-Javadoc)
	 * @see android.app.Service#onBind(android.content.Intent)
	 */
	@Override
	public IBinder onBind(final Intent intent) {
		// The adapter is static and created only once per process, in the first onCreate. Android
		// calls onCreate before onBind, so it is never null here.
		return adapter.getSyncAdapterBinder();
	}

	/* (non-Javadoc)
	 * @see android.app.Service#onCreate()
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		if (adapter == null) {
			adapter = new CommentSyncAdapter(getApplicationContext(), true);
		}
	}
}
