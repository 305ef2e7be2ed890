/*
 * Handles the first compat-mode migration dialog: a positive answer opens the follow-up delete
 * dialog through confirmDelete, passing the activity and callback along, and any other answer
 * leaves the migration untouched.
 */
package de.mirorix.saveoffline;

import android.content.Intent;

import de.mirorix.activities.BaseActivity;
import de.mirorix.framework.DialogAction;
import de.mirorix.framework.DialogActionListener;
import com.drasator.common.TaskCallback;

final class CompatModeConfirmListener implements DialogActionListener {

	final BaseActivity	activity;
	final TaskCallback				callback;

	CompatModeConfirmListener(BaseActivity activity, TaskCallback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	@Override
	public boolean onDialogAction(int requestCode, DialogAction result, Intent data) {
		// Any other answer, such as the migrate-later button, changes no preferences, so the
		// compat check stays pending.
		if (result == DialogAction.POSITIVE) {
			OfflineStorageManager.confirmDelete(activity, callback);
		}
		return true;
	}

}
