package de.mirorix.tools;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the {@link ContentCollectorActivity} to the {@link ContentCollectorService}: the activity becomes
 * the service's listener while bound.
 */
class CollectorConnection implements ServiceConnection {

    final ContentCollectorActivity activity;

    private ContentCollectorService service;

    private boolean bound;

    CollectorConnection(ContentCollectorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        service = ((CollectorBinder) binder).getService();
        service.setListener(activity);
        bound = true;
        // the POIs may be loaded already: hand them over
        if (service.pois != null && !service.pois.isEmpty()) {
            activity.addItems(new java.util.HashSet<de.mirorix.objects.TourOrPoi>(service.pois));
        }
        activity.supportInvalidateOptionsMenu();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        if (service != null) {
            service.setListener(null);
        }
        service = null;
        bound = false;
    }

    /**
     * @return bound to the service and its raffle can be entered
     */
    boolean isBound() {
        return bound && service != null && service.canEnterRaffle();
    }

    /**
     * Called after the raffle entry was sent: the pass is saved and the activity is no longer the service's
     * listener. The activity has unbound already in onPause (the result comes before onResume binds anew).
     */
    void unbind() {
        if (service != null) {
            service.saveRafflePass();
            service.setListener(null);
        }
        service = null;
        bound = false;
    }
}
