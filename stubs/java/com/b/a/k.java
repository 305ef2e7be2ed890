/*
 * Stand-in for the old Facebook Android SDK (com.facebook.android), which the app calls under the
 * obfuscated package com.b.a. Facebook sign-in is a service this project does not rebuild: this
 * plain stand-in only has the members the app calls, written from those calls.
 */
package com.b.a;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for SessionEvents: the registered sign-in listeners. */
public final class k {

    private static final List<l> listeners = new ArrayList<l>();

    private k() {
    }

    /** Adds a sign-in listener. */
    public static synchronized void a(l listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** Removes a sign-in listener. */
    public static synchronized void b(l listener) {
        listeners.remove(listener);
    }

    /** Tells every listener that sign-in succeeded. */
    public static void a() {
        for (l listener : copy()) {
            listener.a();
        }
    }

    /** Tells every listener that sign-in failed. */
    public static void a(String error) {
        for (l listener : copy()) {
            listener.a(error);
        }
    }

    private static synchronized List<l> copy() {
        // listeners may remove themselves while being told
        return new ArrayList<l>(listeners);
    }
}
