package de.mirorix.activities;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.JsonObject;

import de.mirorix.objects.TourOrPoi;

import java.util.ArrayList;
import java.util.List;

import device.Phone;
import stubserver.ReplacementServer;
import stubserver.Seed;

/** Test support: the app on the device stand-in against the replacement server, and the seed it serves. */
public final class AppOnPhone {

    private AppOnPhone() {
    }

    /**
     * Starts the server, boots the app from its launcher and closes the start message: the main menu shows.
     * The phone runs a debug build (FLAG_DEBUGGABLE, as the build tools set it): such a build loads the region
     * tree from the server at start (MenuUpdateTask), a release build reads it from its bundled data.
     */
    public static Phone boot() {
        return boot(true);
    }

    /** As boot(), as a debug build or (debuggable false) as a release build. */
    public static Phone boot(boolean debuggable) {
        freshProcess();
        ReplacementServer.start();
        if (debuggable) {
            RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        } else {
            RuntimeEnvironment.getApplication().getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
        }
        Phone phone = new Phone();
        phone.boot();
        if (phone.texts().contains("ok")) {
            phone.tap("ok");
        }
        return phone;
    }

    /** The app's singletons, as a new app process has them (Robolectric keeps statics from test to test). */
    private static final String[] SINGLETONS = {"de.mirorix.util.CryptoHelper", "de.mirorix.routing.RoutePlanCache",
        "de.mirorix.tracing.AspectTracker", "de.mirorix.api.ApiCache", "de.mirorix.api.TourDataManager",
        "de.mirorix.location.LocationTracker", "de.mirorix.maps.MapLayerManager",
        "de.mirorix.saveoffline.OfflineTileDatabase", "de.mirorix.guidance.GuidanceDispatcher"};

    /** Starts the app as a new process: its singletons are created again for this test's application. */
    public static void freshProcess() {
        for (String name : SINGLETONS) {
            try {
                java.lang.reflect.Field f = Class.forName(name).getDeclaredField("instance");
                f.setAccessible(true);
                f.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        // the preference wrappers Services creates on first use
        for (java.lang.reflect.Field f : de.mirorix.application.Services.class.getDeclaredFields()) {
            if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) && !java.lang.reflect.Modifier.isFinal(f.getModifiers())
                    && !f.getType().isPrimitive()) {
                try {
                    f.setAccessible(true);
                    f.set(null, null);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    /** Clicks the view with this id on the top screen (for buttons whose text the title also shows). */
    public static void click(Phone phone, int viewId) {
        View view = phone.top().findViewById(viewId);
        if (view == null || !view.isEnabled() || !view.isShown()) {
            throw new AssertionError("the view to click is missing, disabled or hidden; the phone shows " + phone.screen());
        }
        view.performClick();
        phone.settle();
    }

    /** The objects a list fragment shows, in order. */
    public static List<TourOrPoi> items(ListFragment fragment) {
        List<TourOrPoi> list = new ArrayList<>();
        ListAdapter adapter = fragment.getListAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            list.add((TourOrPoi) adapter.getItem(i));
        }
        return list;
    }

    public static List<String> ids(List<? extends TourOrPoi> items) {
        List<String> ids = new ArrayList<>();
        for (TourOrPoi t : items) {
            ids.add(t.getId());
        }
        return ids;
    }

    /** Ids of the seed's objects of one frontend type in a category (with its sub-categories). */
    public static List<String> seedIds(String frontendType, String categoryId) {
        Seed seed = ReplacementServer.seed();
        List<String> ids = new ArrayList<>();
        for (JsonObject o : seed.objects()) {
            if (o.get("frontendtype").getAsString().equals(frontendType) && o.has("category")
                    && seed.isInCategory(o.get("category").getAsString(), categoryId)) {
                ids.add(o.get("id").getAsString());
            }
        }
        return ids;
    }

    /** A GPS fix at this place as the phone's GPS gives it now: the wall clock's time, the phone's elapsed time. */
    public static Location fix(double lat, double lon, float accuracy) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setAccuracy(accuracy);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return fix;
    }

    /** As fix(lat, lon, accuracy), at this altitude (null: without one). */
    public static Location fix(double lat, double lon, float accuracy, Double altitude) {
        Location fix = fix(lat, lon, accuracy);
        if (altitude != null) {
            fix.setAltitude(altitude);
        }
        return fix;
    }

    /** The first view of this type in the tree (depth first), or null. */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Goes back until a screen of this class is on top. */
    public static void backTo(Phone phone, Class<? extends Activity> type) {
        for (int i = 0; i < 6 && phone.top().getClass() != type; i++) {
            phone.back();
        }
        top(phone, type);
    }

    public static <T extends Activity> T top(Phone phone, Class<T> type) {
        Activity top = phone.top();
        if (!type.isInstance(top)) {
            throw new AssertionError("expected " + type.getSimpleName() + " on top, the phone shows " + phone.screen());
        }
        return type.cast(top);
    }
}
