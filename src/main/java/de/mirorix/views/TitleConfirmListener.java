/*
 * Checks the title typed into a TitleInputDialog when it is confirmed. A blank title, or one the
 * owner's cancelListener rejects through validate, shows a toast and leaves the dialog open. An
 * accepted title goes to the owner's validator through onTitleSet, and then the dialog is
 * dismissed.
 */
package de.mirorix.views;

import android.view.View;
import android.widget.Toast;

import de.mirorix.alpregio.Emsland.R;

/** Perform checks when setting a title. */
class TitleConfirmListener implements View.OnClickListener {

    final TitleInputDialog owner;

    TitleConfirmListener(TitleInputDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        String newTitle = owner.getInputText();
        // Trimming first means a title made only of whitespace counts as empty.
        if (newTitle.trim().length() == 0) {
            Toast.makeText(owner.context, R.string.Bitte_einen_Titel_vergeben_, Toast.LENGTH_SHORT)
                 .show();
        } else if (owner.cancelListener == null || owner.cancelListener.validate(newTitle)) {
            if (owner.validator != null) {
                owner.validator.onTitleSet(newTitle);
            }
            owner.dialog.dismiss();
        } else {
            Toast.makeText(owner.context, owner.errorRes, Toast.LENGTH_SHORT).show();
        }
    }

}
