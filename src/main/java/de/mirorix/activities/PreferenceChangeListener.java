/*
 * Writes the switch's checked state straight into the view preference for showing my map, each
 * time the switch changes.
 */
package de.mirorix.activities;

import android.widget.CompoundButton;

import de.mirorix.application.Services;

class PreferenceChangeListener implements CompoundButton.OnCheckedChangeListener {
    final SettingsActivity settingsActivity;

    PreferenceChangeListener(final SettingsActivity mThis) {
        settingsActivity = mThis;
    }

    @Override
    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        Services.getViewPreferences().setShowMyMap(isChecked);
    }
}
