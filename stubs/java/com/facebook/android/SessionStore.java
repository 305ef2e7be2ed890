/*
 * Stand-in for the old Facebook Android SDK (com.facebook.android) and the session helpers of its
 * example that apps copied beside it. Facebook sign-in is a service this project does not rebuild:
 * this plain stand-in only has the members the app calls, written from those calls.
 */
package com.facebook.android;

import android.content.Context;
import android.content.SharedPreferences;

/** Stand-in for the SDK sample's SessionStore: keeps the session token in the preferences. */
public final class SessionStore {

    private static final String PREFS = "facebook-session";

    private SessionStore() {
    }

    /** Saves the session. */
    public static boolean save(Facebook session, Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        editor.putString("access_token", session.getAccessToken());
        editor.putLong("expires_in", session.getAccessExpires());
        return editor.commit();
    }

    /** Restores a saved session; true when it is valid. */
    public static boolean restore(Facebook session, Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        session.setAccessToken(prefs.getString("access_token", null));
        session.setAccessExpires(prefs.getLong("expires_in", 0));
        return session.isSessionValid();
    }

    /** Clears the saved session. */
    public static void clear(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().commit();
    }
}
