/*
 * Save button handler. Blank input shows a fixed prompt toast and keeps the dialog open. Otherwise
 * the host decides: an accepted title is passed to onTitleSaved and the dialog dismissed, while a
 * rejected title shows the configured reject message.
 */
package de.mirorix.fragments;

import android.view.View;
import android.widget.Toast;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.util.TextHelper;
import de.mirorix.views.ClearableEditText;

class TitleSaveClickListener implements View.OnClickListener {
    final TitleInputDialog dialog;
    final ClearableEditText editText;
    final int rejectMessageId;

    TitleSaveClickListener(TitleInputDialog dialog, ClearableEditText editText, int rejectMessageId) {
        this.dialog = dialog;
        this.editText = editText;
        this.rejectMessageId = rejectMessageId;
    }

    @Override
    public void onClick(View v) {
        // Null text is treated as empty, so it lands in the blank branch.
        String title = editText.getText() != null ? editText.getText() : "";
        if (!TextHelper.isNotBlank(title)) {
            Toast.makeText(dialog.getActivity(), R.string.Bitte_einen_Titel_vergeben_, Toast.LENGTH_SHORT).show();
        } else if (dialog.listener == null || dialog.listener.isTitleAccepted(title)) {
            if (dialog.listener != null) {
                dialog.listener.onTitleSaved(title);
            }
            dialog.dismiss();
        } else {
            // A title was entered, but it is invalid.
            Toast.makeText(dialog.getActivity(), rejectMessageId, Toast.LENGTH_SHORT).show();
        }
    }
}
