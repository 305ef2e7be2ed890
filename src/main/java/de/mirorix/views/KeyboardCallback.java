/*
 * Receives keyboard resets and command submissions, optionally with a detail string.
 */
package de.mirorix.views;

import android.os.IBinder;

public interface KeyboardCallback {

    void onReset();

    void onSubmit(IBinder windowToken, String cmd);

    void onSubmitWithDetail(IBinder windowToken, String cmd, String detail);

}
