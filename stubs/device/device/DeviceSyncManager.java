package device;

import android.accounts.Account;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SyncInfo;
import android.content.SyncResult;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * DEVICE STAND-IN (not part of the app): the phone's sync manager. A sync request for a syncable account and
 * authority binds the app's sync service for that authority (the service whose android.content.SyncAdapter
 * meta-data names it), calls its adapter's startSync as the system does (onPerformSync runs on the adapter's
 * thread with the account and extras), and unbinds when the adapter reports it finished. While it runs the
 * authority counts as syncing (ContentResolver.isSyncActive, getCurrentSyncs); the status listeners hear the
 * start and the end. A request during a run runs once more afterwards.
 */
final class DeviceSyncManager {

    /** A sync of one account and authority: running, and whether it was asked for again meanwhile. */
    private static final class Sync {
        final Application app = RuntimeEnvironment.getApplication();
        final Account account;
        final String authority;
        final ComponentName service;
        final long startTime = System.currentTimeMillis();
        Bundle again;

        Sync(Account account, String authority, ComponentName service) {
            this.account = account;
            this.authority = authority;
            this.service = service;
        }
    }

    private static final Map<String, Sync> ACTIVE = new ConcurrentHashMap<>();

    private DeviceSyncManager() {
    }

    /** The phone runs the app's components on its main thread. */
    private static Handler main() {
        return new Handler(Looper.getMainLooper());
    }

    private static Sync active(Account account, String authority) {
        Sync s = ACTIVE.get(account + "/" + authority);
        // one left from an earlier app process does not count
        return s != null && s.app == RuntimeEnvironment.getApplication() ? s : null;
    }

    /** True while a requested sync has not finished. */
    static boolean busy() {
        return !current().isEmpty();
    }

    /** ContentResolver.isSyncActive. */
    static boolean isActive(Account account, String authority) {
        return active(account, authority) != null;
    }

    /** ContentResolver.getCurrentSyncs. */
    static List<SyncInfo> current() {
        List<SyncInfo> list = new ArrayList<>();
        for (Sync s : ACTIVE.values()) {
            if (s.app == RuntimeEnvironment.getApplication()) {
                list.add(new SyncInfo(0, s.account, s.authority, s.startTime));
            }
        }
        return list;
    }

    /** ContentResolver.requestSync: runs the app's sync adapter for the authority (none: nothing happens). */
    static void request(Account account, String authority, Bundle extras) {
        if (account == null || authority == null || ContentResolver.getIsSyncable(account, authority) <= 0) {
            return;
        }
        ComponentName service = adapterService(authority);
        if (service == null) {
            return;
        }
        Bundle copy = extras != null ? new Bundle(extras) : new Bundle();
        Sync sync;
        synchronized (ACTIVE) {
            Sync running = active(account, authority);
            if (running != null) {
                running.again = copy;
                return;
            }
            sync = new Sync(account, authority, service);
            ACTIVE.put(account + "/" + authority, sync);
        }
        main().post(() -> {
            DeviceContentResolver.notifySyncStatus(ContentResolver.SYNC_OBSERVER_TYPE_ACTIVE);
            run(sync, copy);
        });
    }

    private static void run(Sync sync, Bundle extras) {
        Application app = sync.app;
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                ServiceConnection self = this;
                ISyncContext done = new ISyncContext.Stub() {
                    @Override
                    public void sendHeartbeat() {
                    }

                    @Override
                    public void onFinished(SyncResult result) {
                        main().post(() -> finished(sync, self));
                    }
                };
                // the adapter takes a start only from the system
                ShadowBinder.setCallingUid(Process.SYSTEM_UID);
                try {
                    ISyncAdapter.Stub.asInterface(binder).startSync(done, sync.authority, sync.account, extras);
                } catch (android.os.RemoteException e) {
                    throw new IllegalStateException(e);
                } finally {
                    ShadowBinder.setCallingUid(Process.myUid());
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        app.bindService(new Intent("android.content.SyncAdapter").setComponent(sync.service), connection, Context.BIND_AUTO_CREATE);
    }

    private static void finished(Sync sync, ServiceConnection connection) {
        sync.app.unbindService(connection);
        Bundle again;
        synchronized (ACTIVE) {
            again = sync.again;
            sync.again = null;
            if (again == null) {
                ACTIVE.remove(sync.account + "/" + sync.authority);
            }
        }
        if (again != null) {
            run(sync, again);   // asked again while it ran
            return;
        }
        DeviceContentResolver.notifySyncStatus(ContentResolver.SYNC_OBSERVER_TYPE_ACTIVE);
    }

    /** The app's service whose sync adapter meta-data names this authority. */
    private static ComponentName adapterService(String authority) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent("android.content.SyncAdapter").setPackage(app.getPackageName());
        for (ResolveInfo info : app.getPackageManager().queryIntentServices(intent, PackageManager.GET_META_DATA)) {
            try (XmlResourceParser xml = info.serviceInfo.loadXmlMetaData(app.getPackageManager(), "android.content.SyncAdapter")) {
                if (xml == null) {
                    continue;
                }
                for (int event = xml.getEventType(); event != XmlResourceParser.END_DOCUMENT; event = xml.next()) {
                    if (event == XmlResourceParser.START_TAG && "sync-adapter".equals(xml.getName())
                            && authority.equals(xml.getAttributeValue("http://schemas.android.com/apk/res/android", "contentAuthority"))) {
                        return new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
                    }
                }
            } catch (Exception e) {
                // an unreadable adapter description names no authority
            }
        }
        return null;
    }
}
