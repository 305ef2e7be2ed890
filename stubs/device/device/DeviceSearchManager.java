package device;

import android.app.SearchManager;
import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowSearchManager;

/**
 * DEVICE STAND-IN (not part of the app): the phone's search dialog behind SearchManager.startSearch
 * (Activity.onSearchRequested). Robolectric's SearchManager opens none; the phone keeps the request
 * open until the user submits a query ({@link Keyboard#search}) or goes back. The query goes to the
 * activity the manifest names searchable: the requesting one (meta-data android.app.searchable) or its
 * android.app.default_searchable.
 */
@Implements(SearchManager.class)
public class DeviceSearchManager extends ShadowSearchManager {

    /** An open search dialog: where its query goes, and the app data the activity handed over. */
    static final class Request {
        final ComponentName searchActivity;
        final Bundle appData;

        Request(ComponentName searchActivity, Bundle appData) {
            this.searchActivity = searchActivity;
            this.appData = appData;
        }
    }

    private static Request open;

    @Implementation
    protected void startSearch(String initialQuery, boolean selectInitialQuery, ComponentName launchActivity,
            Bundle appSearchData, boolean globalSearch, Rect sourceBounds) {
        ComponentName target = searchable(launchActivity);
        if (target != null) {
            open = new Request(target, appSearchData);
        }
    }

    @Implementation
    protected void stopSearch() {
        open = null;
    }

    @Resetter
    public static void reset() {
        open = null;
    }

    static Request open() {
        return open;
    }

    static void close() {
        open = null;
    }

    /** The activity that takes the searches of this one, as the manifest's meta-data says, or null. */
    private static ComponentName searchable(ComponentName activity) {
        if (activity == null) {
            return null;
        }
        ActivityInfo info = activityInfo(activity);
        if (info != null && info.metaData != null && info.metaData.containsKey("android.app.searchable")) {
            return activity;
        }
        String other = info != null && info.metaData != null ? info.metaData.getString("android.app.default_searchable") : null;
        Bundle appMeta = RuntimeEnvironment.getApplication().getApplicationInfo().metaData;
        if (other == null && appMeta != null) {
            other = appMeta.getString("android.app.default_searchable");
        }
        if (other == null || other.equals("*")) {
            return null;
        }
        ComponentName target = new ComponentName(activity.getPackageName(),
                other.startsWith(".") ? activity.getPackageName() + other : other);
        info = activityInfo(target);
        return info != null && info.metaData != null && info.metaData.containsKey("android.app.searchable") ? target : null;
    }

    private static ActivityInfo activityInfo(ComponentName activity) {
        try {
            return RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(activity, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
