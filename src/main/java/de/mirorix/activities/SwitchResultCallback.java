/*
 * Completes SettingsSwitchListener's permission request. When permission is granted, it saves
 * pictures to the gallery and checks that listener's switch; when denied, nothing changes.
 */
package de.mirorix.activities;

import de.mirorix.application.Services;

class SwitchResultCallback implements PermissionCallback {

	final SettingsSwitchListener switchListener;
	
	SwitchResultCallback(SettingsSwitchListener switchListener) {
		this.switchListener = switchListener;
	}
	
	@Override
	public void onPermissionResult(boolean permissionApplied) {
		if (permissionApplied) {
			Services.getPicturePreferences().setSavePicturesToGallery(true);
			switchListener.switchView.setChecked(true);
		}
	}
}
