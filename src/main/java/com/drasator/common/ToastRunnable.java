/*
 * Shows a long toast with the given string resource when run; it is posted to the main looper when
 * a toast is requested off the main thread.
 */
package com.drasator.common;

import android.content.Context;
import android.widget.Toast;

final class ToastRunnable implements Runnable {
    final Context context;
    final int resourceId;

    ToastRunnable(Context context, int resourceId) {
        this.context = context;
        this.resourceId = resourceId;
    }

    @Override
    public void run() {
        Toast.makeText(context, context.getString(resourceId), Toast.LENGTH_LONG).show();
    }
}
