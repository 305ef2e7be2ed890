package device;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.SyncInfo;
import android.os.Bundle;
import android.content.SyncStatusObserver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * DEVICE STAND-IN (not part of the app): the phone's sync status service for ContentResolver.
 * Robolectric's ContentResolver has no content service behind addStatusChangeListener; the phone
 * keeps the observers and calls them when the sync state changes ({@link #notifySyncStatus(int)}).
 * requestSync runs the app's sync adapter ({@link DeviceSyncManager}); isSyncActive and getCurrentSyncs
 * tell the syncs running. Robolectric still records each request (getStatus(...).syncRequests).
 */
@Implements(ContentResolver.class)
public class DeviceContentResolver extends ShadowContentResolver {

    private static final Map<Object, Observer> OBSERVERS = new ConcurrentHashMap<>();

    private static final class Observer {
        final int mask;
        final SyncStatusObserver callback;

        Observer(int mask, SyncStatusObserver callback) {
            this.mask = mask;
            this.callback = callback;
        }
    }

    @Implementation
    protected static void requestSync(Account account, String authority, Bundle extras) {
        ShadowContentResolver.requestSync(account, authority, extras);
        DeviceSyncManager.request(account, authority, extras);
    }

    @Implementation
    protected static boolean isSyncActive(Account account, String authority) {
        return DeviceSyncManager.isActive(account, authority);
    }

    @Implementation
    protected static List<SyncInfo> getCurrentSyncs() {
        return DeviceSyncManager.current();
    }

    @Implementation
    protected static Object addStatusChangeListener(int mask, SyncStatusObserver callback) {
        Object handle = new Object();
        OBSERVERS.put(handle, new Observer(mask, callback));
        return handle;
    }

    @Implementation
    protected static void removeStatusChangeListener(Object handle) {
        if (handle != null) {
            OBSERVERS.remove(handle);
        }
    }

    /** Tells the observers whose mask matches that the sync state changed (SYNC_OBSERVER_TYPE_*). */
    public static void notifySyncStatus(int which) {
        for (Observer o : OBSERVERS.values()) {
            if ((o.mask & which) != 0) {
                o.callback.onStatusChanged(which);
            }
        }
    }
}
