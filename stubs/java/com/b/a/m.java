/*
 * Stand-in for the old Facebook Android SDK (com.facebook.android), which the app calls under the
 * obfuscated package com.b.a. Facebook sign-in is a service this project does not rebuild: this
 * plain stand-in only has the members the app calls, written from those calls.
 */
package com.b.a;

import android.content.Context;
import android.content.SharedPreferences;

/** Stand-in for the SDK sample's SessionStore: keeps the session token in the preferences. */
public final class m {

    private static final String PREFS = "facebook-session";

    private m() {
    }

    /** Saves the session. */
    public static boolean a(c_2 session, Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        editor.putString("access_token", session.getAccessToken());
        editor.putLong("expires_in", session.getAccessExpires());
        return editor.commit();
    }

    /** Restores a saved session; true when it is valid. */
    public static boolean b(c_2 session, Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        session.setSession(prefs.getString("access_token", null), prefs.getLong("expires_in", 0));
        return session.a();
    }

    /** Clears the saved session. */
    public static void a(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().commit();
    }
}
