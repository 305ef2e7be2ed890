/*
 * Stand-in for the old Facebook Android SDK (com.facebook.android), which the app calls under the
 * obfuscated package com.b.a. Facebook sign-in is a service this project does not rebuild: this
 * plain stand-in only has the members the app calls, written from those calls.
 */
package com.b.a;

/** Stand-in for SessionEvents.AuthListener. */
public interface l {

    /** Sign-in succeeded. */
    void a();

    /** Sign-in failed with the given error (null when cancelled). */
    void a(String error);
}
