/*
 * An async task that resolves a NavigationItem's URI into an intent in the background and starts
 * the resulting activity afterwards. doInBackground builds the intent through NavigationRouter.
 * onPostExecute hands the result to deliverIntent, which either requests camera permission first
 * or starts the intent directly. The permission path resumes through PermissionResultCallback,
 * which calls startIntent on this task. Intents with an ACTIVITY_RESULT_KEY extra are started for
 * a result with that request code.
 */
package de.mirorix.navigation;

import android.content.Intent;
import android.widget.Toast;

import de.mirorix.activities.BaseActivity;
import de.mirorix.alpregio.Emsland.R;
import de.mirorix.framework.ActivityProgressTask;
import de.mirorix.util.DebugLog;

/**
 * An AsyncTask that builds the intent for a menu or navigation item and starts it.
 */
public class NavigationTask extends ActivityProgressTask {
    /**
     * @param activity the activity the intent generation proceeds for
     */
    public NavigationTask(BaseActivity activity) {
        super(activity);
    }

    /**
     * Any exception from starting the activity, such as no activity found, is turned into a toast
     * instead of propagating.
     */
    final void startIntent(final Intent intent) {
        try {
            if (intent.hasExtra("ACTIVITY_RESULT_KEY")) {
                getActivity().startActivityForResult(intent, intent.getIntExtra("ACTIVITY_RESULT_KEY", 0));
            } else {
                getActivity().startActivity(intent);
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), R.string.no_activity_found_msg, Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    protected Intent buildIntent(NavigationItem... items) {
        // Only the first item is used, so an empty array throws.
        NavigationItem item = items[0];
        String uri = item.getUri();
        Intent intent = NavigationRouter.intentForUri(getActivity(), uri, item.getTitle());
        if (intent != null) {
            DebugLog.error(getClass(), "trying to start activity " + intent.toUri(0) + " for uri " + uri);
        } else {
            DebugLog.error(getClass(), "no intent found for uri " + uri);
        }
        return intent;
    }

    @Override
    protected void onPrepare() {
        cancel(true);
    }

    protected void deliverIntent(final Intent intent) {
        // The base post-execute handling runs first, even when no intent could be built.
        super.onPostExecute(intent);
        if (intent != null) {
            // Intents carrying this extra start only after the activity reports a granted camera
            // permission.
            if (intent.hasExtra("REQUEST_CAMERA_PERMISSION")) {
                getActivity().requestCameraPermission(new PermissionResultCallback(this, intent));
            } else {
                startIntent(intent);
            }
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The cast succeeds only if the params array itself was created as a NavigationItem array.
        return buildIntent((NavigationItem[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverIntent((Intent) result);
    }
}
