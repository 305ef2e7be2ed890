/*
 * Writes each state change of its switch straight to the AllowMobileSync flag of the community
 * preferences.
 */
package de.mirorix.activities;

import android.widget.CompoundButton;

import de.mirorix.application.Services;

class SettingsPreferenceListener implements CompoundButton.OnCheckedChangeListener {

	final SettingsActivity activity;
	
	SettingsPreferenceListener(SettingsActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		Services.getCommunityPreferences().setAllowMobileSync(isChecked);
	}
}
