package de.mirorix.saveoffline;

import android.content.Intent;

import de.mirorix.activities.BaseActivity;
import de.mirorix.framework.DialogAction;
import de.mirorix.framework.DialogActionListener;
import com.drasator.common.f;

/**
 * A positive answer leads to the delete confirmation. Any other answer leaves the migration
 * pending.
 */
final class CompatModeConfirmListener implements DialogActionListener {

	final BaseActivity	activity;
	final f				callback;

	CompatModeConfirmListener(BaseActivity activity, f callback) {
		this.activity = activity;
		this.callback = callback;
	}

	@Override
	public boolean onDialogAction(int requestCode, DialogAction result, Intent data) {
		if (result == DialogAction.POSITIVE) {
			OfflineStorageManager.confirmDelete(activity, callback);
		}
		return true;
	}

}
