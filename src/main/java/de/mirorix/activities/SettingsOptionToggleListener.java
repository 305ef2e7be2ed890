/*
 * Writes each state change of its switch to the VibrationWearEnabled flag of the route guidance
 * preferences.
 */
package de.mirorix.activities;

import android.widget.CompoundButton;

import de.mirorix.application.Services;

class SettingsOptionToggleListener implements CompoundButton.OnCheckedChangeListener {

	final SettingsActivity activity;
	
	SettingsOptionToggleListener(SettingsActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		Services.getRouteGuidancePreferences().setVibrationWearEnabled(isChecked);
	}
}
