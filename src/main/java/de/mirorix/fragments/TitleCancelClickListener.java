/*
 * Cancel button handler that reports the cancellation to the dialog's host listener and then
 * dismisses the dialog.
 */
package de.mirorix.fragments;

import android.view.View;

class TitleCancelClickListener implements View.OnClickListener {
    final TitleInputDialog dialog;

    TitleCancelClickListener(TitleInputDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.notifyCancelled();
        dialog.dismiss();
    }
}
