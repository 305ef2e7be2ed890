/*
 * Opens the directory chooser after storage permission is granted, setting showDirPicker first; a
 * denial does nothing.
 */
package de.mirorix.activities;

class SettingsUpdateCallback implements PermissionCallback {

	final SettingsActivity activity;
	
	SettingsUpdateCallback(SettingsActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onPermissionResult(boolean permissionApplied) {
		if (permissionApplied) {
			activity.showDirPicker = true;
			activity.showDirectoryChooser();
		}
	}
}
