/*
 * Saves pictures to the gallery only once storage permission is confirmed. If the switch is turned
 * on without the permission, both the preference and the switch are reset to off before permission
 * is requested. SwitchResultCallback turns both on if it is granted. Turning the switch off just
 * clears the preference.
 */
package de.mirorix.activities;

import android.widget.CompoundButton;
import android.widget.Switch;

import de.mirorix.application.Services;
import de.mirorix.framework.PermissionUtils;

class SettingsSwitchListener implements CompoundButton.OnCheckedChangeListener {

	final SettingsActivity activity;
	final Switch switchView;
	
	SettingsSwitchListener(SettingsActivity activity, Switch switchView) {
		this.activity = activity;
		this.switchView = switchView;
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			final boolean storagePermissionAcquired = PermissionUtils.hasStoragePermissions(activity);

			if (!storagePermissionAcquired) {
				// Set checkbox to off until a call-back with the permission result arrives
				Services.getPicturePreferences().setSavePicturesToGallery(false);
				// setChecked(false) fires this listener again with isChecked false, which only
				// clears the preference once more.
				switchView.setChecked(false);
			}
			activity.requestStoragePermission(new SwitchResultCallback(this));
		}
		else {
			Services.getPicturePreferences().setSavePicturesToGallery(false);
		}
	}
}
