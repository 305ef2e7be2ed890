/*
 * Refreshes the settings screen's offline storage size whenever a save-offline broadcast arrives,
 * whatever type it carries.
 */
package de.mirorix.activities;

import de.mirorix.util.AppBroadcastReceiver;

class SettingsValueListener extends AppBroadcastReceiver {
    final SettingsActivity settingsActivity;

    SettingsValueListener(final SettingsActivity mThis) {
        settingsActivity = mThis;
    }

    @Override
    public void onSavedOffline(final String type) {
        settingsActivity.refreshOfflineSize();
    }
}
