/*
 * Stand-in for the old Facebook Android SDK (com.facebook.android), which the app calls under the
 * obfuscated package com.b.a. Facebook sign-in is a service this project does not rebuild: this
 * plain stand-in only has the members the app calls, written from those calls.
 */
package com.b.a;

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
public class c_2 {

    private static final List<String> posted = Collections.synchronizedList(new ArrayList<String>());

    private final String appId;
    private String accessToken;
    private long expires;

    public c_2(String appId) {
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

    void setSession(String accessToken, long expires) {
        this.accessToken = accessToken;
        this.expires = expires;
    }

    /** Whether a signed-in session is held. */
    public boolean a() {
        return accessToken != null && (expires == 0 || System.currentTimeMillis() < expires);
    }

    /** Starts sign-in with the given permissions; the user signs in and the listener hears so on the main thread. */
    public void a(Activity activity, String[] permissions, int requestCode, final a_2 listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                setSession("stand-in-token-" + appId, 0);
                Bundle values = new Bundle();
                values.putString("access_token", accessToken);
                values.putString("expires_in", "0");
                listener.a(values);
            }
        });
    }

    /** Hands an activity result of the sign-in back to the session; this sign-in needs none. */
    public void a(int requestCode, int resultCode, Intent data) {
    }

    /** Sends a graph request: a signed-in session's post is taken and answered with its id. */
    public String a(String graphPath, Bundle params, String httpMethod) {
        if (!a()) {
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
}
