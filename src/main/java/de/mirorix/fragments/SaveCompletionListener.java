/*
 * Turns the storage permission result into a retry of OfflineSaveFragment's action mode; a denied
 * permission does nothing.
 */
package de.mirorix.fragments;

import de.mirorix.activities.PermissionCallback;

class SaveCompletionListener implements PermissionCallback {

	final OfflineSaveFragment fs;

	SaveCompletionListener(OfflineSaveFragment f) {
		fs = f;
	}

	@Override
	public void onPermissionResult(boolean granted) {
		if (granted) {
			fs.pendingActionMode = true;
			fs.enterPendingActionMode();
		}
	}
}
