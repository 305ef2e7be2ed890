/*
 * Positive button handler of AlertDialogFragment: reports POSITIVE with the checkbox and the menu
 * node last picked through MenuTreeSelectListener, or null if none was picked.
 */
package de.mirorix.fragments;

import android.view.View;
import android.widget.CheckBox;

import de.mirorix.framework.DialogAction;
import de.mirorix.framework.ItemSelectionIntents;

class PositiveClickListener implements android.view.View.OnClickListener {
    final AlertDialogFragment dialog;
    final CheckBox checkBox;
    PositiveClickListener(AlertDialogFragment dlg, CheckBox cb) {
        dialog = dlg;
        checkBox = cb;
    }
    @Override
    public void onClick(View v) {
        // Check if the activity is alive and the listener is still registered
        if (dialog.listener != null) {
            dialog.listener.onDialogAction(dialog.requestCode,
                    DialogAction.POSITIVE,
                    ItemSelectionIntents.buildResultIntent(checkBox, dialog.menuTree));
        }
        // Runs whether or not a listener received the result, so the button always closes the
        // dialog.
        dialog.dismiss();
    }
}
