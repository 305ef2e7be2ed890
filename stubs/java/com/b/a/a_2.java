/*
 * Stand-in for the old Facebook Android SDK (com.facebook.android), which the app calls under the
 * obfuscated package com.b.a. Facebook sign-in is a service this project does not rebuild: this
 * plain stand-in only has the members the app calls, written from those calls.
 */
package com.b.a;

import android.os.Bundle;

/** Stand-in for the SDK's dialog listener (authorize callbacks). */
public abstract class a_2 {

    /** The dialog finished; the values hold the session data. */
    public abstract void a(Bundle values);

    /** The server reported an error. */
    public abstract void a(g error);

    /** The dialog could not be shown or loaded. */
    public abstract void a(b_2 error);

    /** The user cancelled. */
    public abstract void a();
}
