/*
 * Stand-in for the old Facebook Android SDK (com.facebook.android), which the app calls under the
 * obfuscated package com.b.a. Facebook sign-in is a service this project does not rebuild: this
 * plain stand-in only has the members the app calls, written from those calls.
 */
package com.b.a;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the SDK's Facebook session object. No sign-in service stands behind it: authorize
 * reports that sign-in is not available, so the session never becomes valid and nothing is posted.
 */
public class c_2 {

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

    /** Starts sign-in with the given permissions; here it reports that sign-in is not available. */
    public void a(Activity activity, String[] permissions, int requestCode, a_2 listener) {
        listener.a(new b_2("Facebook sign-in is not available"));
    }

    /** Hands an activity result of the sign-in back to the session; no sign-in is ever pending here. */
    public void a(int requestCode, int resultCode, Intent data) {
    }

    /** Sends a graph request; without a session the answer is an error. */
    public String a(String graphPath, Bundle params, String httpMethod) {
        return "{\"error\":{\"message\":\"no Facebook session\"}}";
    }
}
