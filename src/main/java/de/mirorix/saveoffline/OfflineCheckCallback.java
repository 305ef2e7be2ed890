package de.mirorix.saveoffline;

import de.mirorix.activities.BaseActivity;
import de.mirorix.activities.PermissionCallback;

/**
 * Resumes the save flow after the storage permission request. A denied request does nothing.
 */
final class OfflineCheckCallback implements PermissionCallback {

	final BaseActivity	activity;
	final boolean		considerMapSelection;

	OfflineCheckCallback(BaseActivity activity, boolean considerMapSelection) {
		this.activity = activity;
		this.considerMapSelection = considerMapSelection;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * de.mirorix.activities.PermissionCallback#onPermissionResult(boolean)
	 */
	@Override
	public void onPermissionResult(boolean success) {
		if (success) {
			// If the activity is not resumed, the request is stored as the "saveOffline" extra
			// instead.
			if (activity.isResumed()) {
				SaveOfflineLauncher.showSaveDialog(activity, considerMapSelection);
			} else {
				if (activity.getIntent() != null) {
					// the dialog cannot be shown while the activity is not
					// resumed, so remember the request
					activity.getIntent().putExtra("saveOffline", true);
				}
			}
		}
	}
}
