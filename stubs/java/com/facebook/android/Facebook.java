/*
 * Stand-in for the old Facebook Android SDK (com.facebook.android) and the session helpers of its
 * example that apps copied beside it. Facebook sign-in is a service this project does not rebuild:
 * this plain stand-in only has the members the app calls, written from those calls.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the SDK's Facebook session object. No Facebook stands behind it: authorize lets the
 * sign-in succeed at once (as the user would in Facebook's sign-in dialog), and a graph request of
 * a signed-in session takes the post and keeps it; posted() is what was posted (for the device).
 */
public class Facebook {

    private static final List<String> posted = Collections.synchronizedList(new ArrayList<String>());

    private final String appId;
    private String accessToken;
    private long expires;

    public Facebook(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    String getAccessToken() {
        return accessToken;
    }

    long getAccessExpires() {
        return expires;
    }

    void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    void setAccessExpires(long expires) {
        this.expires = expires;
    }

    /** Whether a signed-in session is held. */
    public boolean isSessionValid() {
        return accessToken != null && (expires == 0 || System.currentTimeMillis() < expires);
    }

    /** Starts sign-in with the given permissions; the user signs in and the listener hears so on the main thread. */
    public void authorize(Activity activity, String[] permissions, int requestCode, final DialogListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                setAccessToken("stand-in-token-" + appId);
                setAccessExpires(0);
                Bundle values = new Bundle();
                values.putString("access_token", accessToken);
                values.putString("expires_in", "0");
                listener.onComplete(values);
            }
        });
    }

    /** Hands an activity result of the sign-in back to the session; this sign-in needs none. */
    public void authorizeCallback(int requestCode, int resultCode, Intent data) {
    }

    /** Sends a graph request: a signed-in session's post is taken and answered with its id. */
    public String request(String graphPath, Bundle params, String httpMethod) {
        if (!isSessionValid()) {
            return "{\"error\":{\"message\":\"no Facebook session\"}}";
        }
        Map<String, Object> values = new LinkedHashMap<String, Object>();
        for (String key : params.keySet()) {
            values.put(key, params.get(key));
        }
        posted.add(httpMethod + " " + graphPath + " " + values);
        return "{\"id\":\"" + posted.size() + "\"}";
    }

    /** What was posted, oldest first (not an SDK member: what the device reports). */
    public static List<String> posted() {
        synchronized (posted) {
            return new ArrayList<String>(posted);
        }
    }

    /** Hears how a dialog (sign-in) ended. */
    public interface DialogListener {

        /** The dialog finished; the values hold the session data. */
        void onComplete(Bundle values);

        /** The server reported an error. */
        void onFacebookError(FacebookError error);

        /** The dialog could not be shown or loaded. */
        void onError(DialogError error);

        /** The user cancelled. */
        void onCancel();
    }
}
