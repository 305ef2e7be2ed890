/*
 * Handles taps on the offline content entry in the settings screen. In compatibility mode it shows
 * the storage dialog, and that dialog's callback refreshes the size. Otherwise a zero Integer tag
 * shows a message on how to save content from detail views, and any other value opens the saved
 * content list.
 */
package de.mirorix.activities;

import android.content.Intent;
import android.view.View;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.application.Services;
import de.mirorix.saveoffline.OfflineStorageManager;

class OfflineOoiClickListener implements View.OnClickListener {
    final SettingsActivity settingsActivity;

    OfflineOoiClickListener(final SettingsActivity mThis) {
        settingsActivity = mThis;
    }

    @Override
    public void onClick(final View v) {
        if (Services.getOfflineStoragePreferences().isUseCompatMode()) {
            OfflineStorageManager.showCompatDialogWithCallback(settingsActivity, new OfflineOoiCallback(this));
        } else {
            if (v.getTag() != null) {
                // A view without a tag is ignored; a tag that is not an Integer fails this cast.
                int saved = (Integer) v.getTag();
                if (saved == 0) {
                    settingsActivity.showErrorMessage(R.string.Inhalte_koennen_ueber_den_Menuepunkt__Mehr__der_Detailansichten_);
                } else {
                    Intent details = new Intent(settingsActivity, OfflineEntriesActivity.class);
                    // The "ooi" type selects saved content entries in OfflineEntriesActivity.
                    details.putExtra("type", "ooi");
                    settingsActivity.startActivity(details);
                }
            }
        }
    }
}
