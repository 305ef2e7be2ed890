/*
 * Stand-in for the old Facebook Android SDK (com.facebook.android) and the session helpers of its
 * example that apps copied beside it. Facebook sign-in is a service this project does not rebuild:
 * this plain stand-in only has the members the app calls, written from those calls.
 */
package com.facebook.android;

/** The example's base for dialog listeners (authorize callbacks): the app implements all four. */
public abstract class BaseDialogListener implements Facebook.DialogListener {
}
