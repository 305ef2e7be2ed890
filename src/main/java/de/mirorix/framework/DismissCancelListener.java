/*
 * Handles cancellation of the progress dialog. It dismisses the dialog, turns off loading on the
 * task's listener if one is set, then calls the task's onPrepare.
 */
package de.mirorix.framework;

import android.content.DialogInterface;

class DismissCancelListener implements DialogInterface.OnCancelListener {
    final ActivityProgressTask activity;

    DismissCancelListener(ActivityProgressTask activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface di) {
        di.dismiss();
        if (((ActivityProgressTask) activity).listener != null) {
            ((ActivityProgressTask) activity).listener.setLoading(false);
        }
        activity.onPrepare();
    }
}
