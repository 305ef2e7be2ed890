/*
 * Negative button handler of AlertDialogFragment: reports NEGATIVE with the checkbox and the last
 * picked menu node, which is null if nothing was picked.
 */
package de.mirorix.fragments;

import android.view.View;
import android.widget.CheckBox;

import de.mirorix.framework.DialogAction;
import de.mirorix.framework.ItemSelectionIntents;

class NegativeClickListener implements View.OnClickListener {
    private final AlertDialogFragment dialog;
    private final CheckBox checkBox;
    NegativeClickListener(AlertDialogFragment alertDialogFragment, CheckBox cb) {
        dialog = alertDialogFragment;
        checkBox = cb;
    }
    @Override
    public void onClick(View v) {
        // Check if the activity is alive and the listener is still registered
        if (dialog.listener != null) {
            dialog.listener.onDialogAction(dialog.requestCode,
                    DialogAction.NEGATIVE,
                    ItemSelectionIntents.buildResultIntent(checkBox, dialog.menuTree));
        }
        // Dismisses even when no listener is registered, so the button always closes the dialog.
        dialog.dismiss();
    }
}
