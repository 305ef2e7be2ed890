/*
 * Handles the second migration dialog and forwards the choice to finishMigration; both buttons end
 * compat mode, while any other action, such as cancelling the cancellable dialog, changes nothing.
 */
package de.mirorix.saveoffline;

import android.content.Intent;

import de.mirorix.activities.BaseActivity;
import de.mirorix.framework.DialogAction;
import de.mirorix.framework.DialogActionListener;
import com.drasator.common.TaskCallback;

final class CompatModeDeleteListener implements DialogActionListener {

	final BaseActivity	activity;
	final TaskCallback				callback;

	CompatModeDeleteListener(BaseActivity activity, TaskCallback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	@Override
	public boolean onDialogAction(int requestCode, DialogAction result, Intent data) {

		switch (result) {
			// finishMigration deletes old tile databases only when its flag is false, which this
			// case passes.
			case POSITIVE:
				// delete old files
				OfflineStorageManager.finishMigration(activity, callback, false);
				break;
			case NEGATIVE:
				// do not delete
				OfflineStorageManager.finishMigration(activity, callback, true);
				break;
			default:
				break;
		}
		return true;
	}

}
