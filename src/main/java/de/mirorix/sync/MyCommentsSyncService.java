/*
 * Exposes the binder of a single BasketSyncAdapter held in a static field. onCreate creates it
 * once from the application context, and onBind relies on that having happened.
 */
package de.mirorix.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class MyCommentsSyncService extends Service {
    private static BasketSyncAdapter adapter = null;

    @Override
    public IBinder onBind(final Intent intent) {
        return adapter.getSyncAdapterBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (adapter == null) {
            adapter = new BasketSyncAdapter(getApplicationContext(), true);
        }
    }
}
