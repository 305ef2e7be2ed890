package de.mirorix.views;

import android.view.View;

/** Notifies the dialog's action callback and dismisses the dialog. */
class OkClickListener implements View.OnClickListener {

    final TitleInputDialog owner;

    OkClickListener(TitleInputDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (owner.saveListener != null) {
            owner.saveListener.onAction();
        }
        // The dialog closes whether or not a save listener is set.
        owner.dialog.dismiss();
    }

}
