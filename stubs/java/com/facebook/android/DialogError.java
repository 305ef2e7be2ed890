/*
 * Stand-in for the old Facebook Android SDK (com.facebook.android) and the session helpers of its
 * example that apps copied beside it. Facebook sign-in is a service this project does not rebuild:
 * this plain stand-in only has the members the app calls, written from those calls.
 */
package com.facebook.android;

/** Stand-in for the SDK's DialogError. */
public class DialogError extends Throwable {

    private static final long serialVersionUID = 1L;

    public DialogError(String message) {
        super(message);
    }
}
