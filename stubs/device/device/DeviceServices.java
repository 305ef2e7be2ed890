/*
 * Shadows the app's context so that the app's own services start, bind, unbind and stop through
 * one shared State on the main looper, while services of other apps go to Robolectric's recording.
 */
package device;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

/**
 * DEVICE STAND-IN (not part of the app): the phone's activity manager for the app's own services.
 * startService creates the service once (onCreate) and hands it every start (onStartCommand); bindService
 * connects to the running instance, or creates it for BIND_AUTO_CREATE (a bind without it waits until the
 * service is started); stopService and stopSelf ({@link DeviceService}) end a started service once no client
 * keeps it bound (onDestroy; clients still bound without BIND_AUTO_CREATE get onServiceDisconnected). As on a
 * phone this runs on the main thread after the caller's turn. Services of other apps are only recorded
 * (Robolectric's ShadowContextImpl).
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class DeviceServices extends ShadowContextImpl {

    /** A service of the app the phone runs. */
    static final class Running {
        final ComponentName component;
        final ServiceController<? extends Service> controller;
        final Map<Intent.FilterComparison, IBinder> binders = new ConcurrentHashMap<>();
        volatile boolean started;
        volatile int lastStartId;

        Running(ComponentName component, ServiceController<? extends Service> controller) {
            this.component = component;
            this.controller = controller;
        }
    }

    /** A client's bindService call, until it unbinds. */
    static final class Binding {
        final ServiceConnection connection;
        final Intent intent;
        final ComponentName component;
        final int flags;
        final Executor executor;
        boolean connected;

        Binding(ServiceConnection connection, Intent intent, ComponentName component, int flags, Executor executor) {
            this.connection = connection;
            this.intent = intent;
            this.component = component;
            this.flags = flags;
            this.executor = executor;
        }
    }

    /** The services and bindings of one app process (one test's application). */
    static final class State {
        final Application app;
        final Map<ComponentName, Running> running = new ConcurrentHashMap<>();
        final Map<ServiceConnection, Binding> bindings = new ConcurrentHashMap<>();
        final java.util.Set<ServiceConnection> outside = ConcurrentHashMap.newKeySet();

        State(Application app) {
            this.app = app;
        }

        void start(ComponentName component, Intent intent) {
            Running r = running.get(component);
            if (r == null) {
                r = create(component);
            }
            r.started = true;
            r.lastStartId++;
            // The int that onStartCommand returns is ignored here, so nothing is restarted later;
            // on Android it sets whether and how the system restarts a killed service.
            r.controller.get().onStartCommand(intent, 0, r.lastStartId);
        }

        Running create(ComponentName component) {
            Class<? extends Service> type;
            try {
                type = Class.forName(component.getClassName()).asSubclass(Service.class);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("no service class " + component.getClassName(), e);
            }
            Running r = new Running(component, Robolectric.buildService(type, new Intent().setComponent(component)));
            running.put(component, r);
            r.controller.get().onCreate();
            // clients that bound without BIND_AUTO_CREATE are connected once it runs
            for (Binding b : bindings.values()) {
                if (b.component.equals(component) && !b.connected) {
                    main().post(() -> connect(b));
                }
            }
            return r;
        }

        void connect(Binding b) {
            if (bindings.get(b.connection) != b || b.connected) {
                return;
            }
            Running r = running.get(b.component);
            if (r == null) {
                if ((b.flags & Context.BIND_AUTO_CREATE) == 0) {
                    return;
                }
                r = create(b.component);
            }
            Intent.FilterComparison key = new Intent.FilterComparison(b.intent);
            if (!r.binders.containsKey(key)) {
                IBinder binder = r.controller.get().onBind(b.intent);
                if (binder == null) {
                    b.connected = true;
                    deliver(b, () -> b.connection.onNullBinding(b.component));
                    return;
                }
                r.binders.put(key, binder);
            }
            IBinder binder = r.binders.get(key);
            b.connected = true;
            deliver(b, () -> b.connection.onServiceConnected(b.component, binder));
        }

        void unbound(Binding b) {
            Running r = running.get(b.component);
            if (r == null || !b.connected) {
                return;
            }
            b.connected = false;
            Intent.FilterComparison key = new Intent.FilterComparison(b.intent);
            for (Binding other : bindings.values()) {
                if (other.connected && other.component.equals(b.component) && new Intent.FilterComparison(other.intent).equals(key)) {
                    return;
                }
            }
            if (r.binders.remove(key) != null) {
                // The boolean that onUnbind returns is ignored, so a later bind with the same
                // intent calls onBind again; on Android a true result makes the system call
                // onRebind instead.
                r.controller.get().onUnbind(b.intent);
            }
            stopIfDone(r);
        }

        /** A service neither started nor kept by a BIND_AUTO_CREATE client ends. */
        void stopIfDone(Running r) {
            if (r.started || running.get(r.component) != r) {
                return;
            }
            for (Binding b : bindings.values()) {
                if (b.connected && b.component.equals(r.component) && (b.flags & Context.BIND_AUTO_CREATE) != 0) {
                    return;
                }
            }
            running.remove(r.component);
            for (Binding b : bindings.values()) {
                if (b.connected && b.component.equals(r.component)) {
                    b.connected = false;
                    deliver(b, () -> b.connection.onServiceDisconnected(b.component));
                }
            }
            for (Intent.FilterComparison key : new ArrayList<>(r.binders.keySet())) {
                r.controller.get().onUnbind(key.getIntent());
            }
            r.binders.clear();
            r.controller.get().onDestroy();
        }

        private static void deliver(Binding b, Runnable callback) {
            if (b.executor != null) {
                b.executor.execute(callback);
            } else {
                callback.run();
            }
        }
    }

    private static State state;

    /** The phone runs the app's components on its main thread. */
    private static Handler main() {
        return new Handler(Looper.getMainLooper());
    }

    static synchronized State state() {
        Application app = RuntimeEnvironment.getApplication();
        if (state == null || state.app != app) {
            state = new State(app);
        }
        return state;
    }

    /** The app's process ends: its services are destroyed, their clients with them. */
    static synchronized void endAll() {
        if (state != null) {
            for (Running r : state.running.values()) {
                // Each running service gets onDestroy here, but its clients get no
                // onServiceDisconnected; on Android, killing the process calls no lifecycle
                // methods at all.
                r.controller.get().onDestroy();
            }
        }
        state = null;
    }

    /** The app's service this intent names, or null (another app's, or none in the manifest). */
    static ComponentName appService(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
        if (info == null || info.serviceInfo == null || !app.getPackageName().equals(info.serviceInfo.packageName)) {
            return null;
        }
        return new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
    }

    /** The running instance of this service class, or null. */
    public static <T extends Service> T running(Class<T> type) {
        for (Running r : state().running.values()) {
            if (type.isInstance(r.controller.get())) {
                return type.cast(r.controller.get());
            }
        }
        return null;
    }

    /** True while a started IntentService still works off its intents. */
    static boolean busy() {
        for (Running r : state().running.values()) {
            if (r.started && r.controller.get() instanceof IntentService) {
                return true;
            }
        }
        return false;
    }

    /** Service.stopSelf(startId) (-1: stopSelf()): ends the service unless a later start came in. */
    static boolean stopSelf(Service service, int startId) {
        State s = state();
        for (Running r : s.running.values()) {
            if (r.controller.get() == service) {
                if (startId >= 0 && startId != r.lastStartId) {
                    return false;
                }
                main().post(() -> {
                    if (startId < 0 || startId == r.lastStartId) {
                        r.started = false;
                        s.stopIfDone(r);
                    }
                });
                return true;
            }
        }
        return false;
    }

    @Implementation
    @Override
    protected ComponentName startService(Intent intent) {
        ComponentName recorded = super.startService(intent);
        ComponentName component = appService(intent);
        if (component == null) {
            return recorded;
        }
        State s = state();
        Intent command = new Intent(intent);
        main().post(() -> s.start(component, command));
        return component;
    }

    @Implementation
    @Override
    protected boolean stopService(Intent intent) {
        boolean recorded = super.stopService(intent);
        ComponentName component = appService(intent);
        if (component == null) {
            return recorded;
        }
        State s = state();
        main().post(() -> {
            Running r = s.running.get(component);
            if (r != null) {
                r.started = false;
                s.stopIfDone(r);
            }
        });
        return s.running.containsKey(component);
    }

    @Implementation
    @Override
    protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
        return bind(intent, connection, flags, null) || outside(connection) && super.bindService(intent, connection, flags);
    }

    @Implementation(minSdk = 29)
    @Override
    protected boolean bindService(Intent intent, int flags, Executor executor, ServiceConnection connection) {
        return bind(intent, connection, flags, executor) || outside(connection) && super.bindService(intent, flags, executor, connection);
    }

    /** A bind to another app's service: Robolectric records it. */
    private static boolean outside(ServiceConnection connection) {
        state().outside.add(connection);
        return true;
    }

    private static boolean bind(Intent intent, ServiceConnection connection, int flags, Executor executor) {
        ComponentName component = appService(intent);
        if (component == null) {
            return false;
        }
        State s = state();
        Binding b = new Binding(connection, new Intent(intent), component, flags, executor);
        s.bindings.put(connection, b);
        main().post(() -> s.connect(b));
        return true;
    }

    @Implementation
    @Override
    protected void unbindService(ServiceConnection connection) {
        State s = state();
        Binding b = s.bindings.remove(connection);
        if (b == null) {
            if (!s.outside.remove(connection)) {
                throw new IllegalArgumentException("Service not registered: " + connection);
            }
            super.unbindService(connection);
            return;
        }
        main().post(() -> s.unbound(b));
    }

}
