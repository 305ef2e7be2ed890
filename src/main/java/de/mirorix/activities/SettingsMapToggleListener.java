/*
 * Writes each state change of its switch straight to the TtsEnabled flag of the route guidance
 * preferences.
 */
package de.mirorix.activities;

import android.widget.CompoundButton;

import de.mirorix.application.Services;

class SettingsMapToggleListener implements CompoundButton.OnCheckedChangeListener {

	final SettingsActivity activity;
	
	SettingsMapToggleListener(SettingsActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		Services.getRouteGuidancePreferences().setTtsEnabled(isChecked);
	}

}
