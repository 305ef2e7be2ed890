/*
 * Application subclass that exposes its application context through static helpers for resources,
 * intents and running tasks, and checks for an app update on start. appContext is assigned in
 * onCreate and the resource and task helpers read it, so those helpers must not run before the
 * application is created. getBasicAuthHeader turns the stored testing login into an HTTP Basic
 * header.
 */
package de.mirorix.application;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import de.mirorix.sync.WifiStateChangedReceiver;
import de.mirorix.tracing.AspectTracker;
import de.mirorix.tracing.AspectX;
import de.mirorix.util.DebugLog;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

public class MyApplication extends Application {

    private static Context appContext;

    public static Context getAppContext() {
        return MyApplication.appContext;
    }

    public static String getResourceString(int resId) {
        return appContext.getString(resId);
    }

    /**
     * True when at least one activity accepts the intent under MATCH_DEFAULT_ONLY.
     */
    public static boolean canResolveIntent(Context context, Intent intent) {
        return context.getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
    }

    public static int getResourceInteger(int resId) {
        return appContext.getResources().getInteger(resId);
    }

    public static Resources getAppResources() {
        return appContext.getResources();
    }

    public static boolean isMainActivityRunning() {
        final ActivityManager manager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE requests every running task. A task counts when its root activity's
        // class name equals the MainActivity name string.
        for (ActivityManager.RunningTaskInfo task : manager.getRunningTasks(Integer.MAX_VALUE)) {
            if ("de.mirorix.activities.MainActivity".equals(task.baseActivity.getClassName())) {
                return true;
            }
        }

        return false;
    }

    // Builds the "Basic" authorization header from the stored "x/user/password" credentials
    @SuppressLint("NewApi")
    public static String getBasicAuthHeader() {
        String basicAuthHeader = null;
        String m = AppConfig2.getTestingLogin();
        if (m != null) {
            // Element 0 is ignored, and elements 1 and 2 become "user:password". Example: "a/b/c"
            // gives "b:c", encoded as "Basic Yjpj". NO_WRAP keeps the encoded value on a single
            // line.
            String[] split = m.split("/");
            String authString = new StringBuilder().append(split[1]).append(":").append(split[2]).toString();
            // StandardCharsets needs API 19. Older versions look the charset up by name, which
            // declares a checked exception.
            if (Build.VERSION.SDK_INT >= 19) {
                basicAuthHeader = new StringBuilder().append("Basic ").append(Base64.encodeToString(authString.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP)).toString();
            } else {
                try {
                    basicAuthHeader = new StringBuilder().append("Basic ").append(Base64.encodeToString(authString.getBytes("UTF-8"), Base64.NO_WRAP)).toString();
                } catch (UnsupportedEncodingException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return basicAuthHeader;
    }

    private void handleAppUpdate() {
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            int version = pInfo.versionCode;
            // Runs only when the installed versionCode exceeds the stored one. The new code is
            // stored before the cache task starts, so this block runs once per version.
            if (version > Services.getAppPreferences().getVersionCode()) {
                Services.getDownloadPreferences().resetDownloadState();
                AspectTracker.getInstance().trackAspect(AspectX.APP_UPDATED);

                Services.getAppPreferences().setLastUpdateTime(0L);
                Services.getAppPreferences().setVersionCode(version);

                Log.d("MyApplication", "app was updated, clearing update-data to use new assets instead");
                ClearCacheTask task = new ClearCacheTask(this, version);
                task.execute();
            }

        } catch (PackageManager.NameNotFoundException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before anything else so that getAppContext and the helpers using it work for
        // the calls that follow.
        MyApplication.appContext = getApplicationContext();
        DebugLog.initFromResources(this);
        handleAppUpdate();
        // Wi-Fi coming or going starts or cancels the community sync; broadcasts of this kind
        // reach only receivers registered at run time.
        registerReceiver(new WifiStateChangedReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
