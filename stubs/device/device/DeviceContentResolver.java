package device;

import android.content.ContentResolver;
import android.content.SyncStatusObserver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * DEVICE STAND-IN (not part of the app): the phone's sync status service for ContentResolver.
 * Robolectric's ContentResolver has no content service behind addStatusChangeListener; the phone
 * keeps the observers and calls them when the sync state changes ({@link #notifySyncStatus(int)}).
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
