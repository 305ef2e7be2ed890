/*
 * Handles taps on the offline map entry in the settings screen. In compatibility mode it shows the
 * storage dialog, and that dialog's callback refreshes the shown size. Otherwise the view's
 * Integer tag decides the action: zero asks whether to save a map area now, and any other value
 * opens the list of saved map entries.
 */
package de.mirorix.activities;

import android.content.Intent;
import android.view.View;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.application.Services;
import de.mirorix.saveoffline.OfflineStorageManager;

class OfflineMapClickListener implements View.OnClickListener {
    final SettingsActivity settingsActivity;

    OfflineMapClickListener(final SettingsActivity mThis) {
        settingsActivity = mThis;
    }

    @Override
    public void onClick(final View v) {
        if (Services.getOfflineStoragePreferences().isUseCompatMode()) {
            OfflineStorageManager.showCompatDialogWithCallback(settingsActivity, new OfflineMapCallback(this));
        } else {
            // A view without a tag does nothing when tapped in normal mode.
            if (v.getTag() != null) {
                // The tag must be an Integer; any other type fails this cast.
                int saved = (Integer) v.getTag();
                if (saved == 0) {
                    settingsActivity.showDialogWithButtons(245, R.string.Kartenbereich_speichern,
                            R.string.Jetzt_einen_Kartenbereich_offline_speichern_,
                            R.string.Ja, R.string.Nein, false);
                } else {
                    Intent details = new Intent(settingsActivity, OfflineEntriesActivity.class);
                    // The "map" type makes OfflineEntriesActivity list saved map areas rather than
                    // saved content.
                    details.putExtra("type", "map");
                    settingsActivity.startActivity(details);
                }
            }
        }
    }
}
