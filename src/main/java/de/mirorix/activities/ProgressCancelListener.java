/*
 * When the user cancels the loading dialog, dismisses it and finishes the activity that owns the
 * delay timer, so the whole screen closes and not just the dialog.
 */
package de.mirorix.activities;

import android.content.DialogInterface;

class ProgressCancelListener implements DialogInterface.OnCancelListener {

    final ShowProgressRunnable parent;

    ProgressCancelListener(ShowProgressRunnable runnable) {
        this.parent = runnable;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        dialog.dismiss();
        parent.parent.owner.activity.finish();
    }
}
