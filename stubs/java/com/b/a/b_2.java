/*
 * Stand-in for the old Facebook Android SDK (com.facebook.android), which the app calls under the
 * obfuscated package com.b.a. Facebook sign-in is a service this project does not rebuild: this
 * plain stand-in only has the members the app calls, written from those calls.
 */
package com.b.a;

/** Stand-in for the SDK's DialogError. */
public class b_2 extends Throwable {

    private static final long serialVersionUID = 1L;

    public b_2(String message) {
        super(message);
    }
}
