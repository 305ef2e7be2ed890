/*
 * Stand-in for the old Facebook Android SDK (com.facebook.android) and the session helpers of its
 * example that apps copied beside it. Facebook sign-in is a service this project does not rebuild:
 * this plain stand-in only has the members the app calls, written from those calls.
 */
package com.facebook.android;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for SessionEvents: the registered sign-in listeners. */
public final class SessionEvents {

    private static final List<AuthListener> listeners = new ArrayList<AuthListener>();

    private SessionEvents() {
    }

    /** Adds a sign-in listener. */
    public static synchronized void addAuthListener(AuthListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** Removes a sign-in listener. */
    public static synchronized void removeAuthListener(AuthListener listener) {
        listeners.remove(listener);
    }

    /** Tells every listener that sign-in succeeded. */
    public static void onLoginSuccess() {
        for (AuthListener listener : copy()) {
            listener.onAuthSucceed();
        }
    }

    /** Tells every listener that sign-in failed. */
    public static void onLoginError(String error) {
        for (AuthListener listener : copy()) {
            listener.onAuthFail(error);
        }
    }

    private static synchronized List<AuthListener> copy() {
        // listeners may remove themselves while being told
        return new ArrayList<AuthListener>(listeners);
    }

    /** Hears how sign-in ended. */
    public interface AuthListener {

        /** Sign-in succeeded. */
        void onAuthSucceed();

        /** Sign-in failed with the given error (null when cancelled). */
        void onAuthFail(String error);
    }
}
