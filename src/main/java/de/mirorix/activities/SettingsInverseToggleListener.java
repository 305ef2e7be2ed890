/*
 * Writes each state change of its switch straight to the OfflineModeEnabled flag of the view
 * preferences.
 */
package de.mirorix.activities;

import android.widget.CompoundButton;

import de.mirorix.application.Services;

class SettingsInverseToggleListener implements CompoundButton.OnCheckedChangeListener {

	final SettingsActivity activity;
	
	SettingsInverseToggleListener(SettingsActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		Services.getViewPreferences().setOfflineModeEnabled(isChecked);
	}
}
