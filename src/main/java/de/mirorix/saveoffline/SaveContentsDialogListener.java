/*
 * Starts the content download when the user confirms the save-contents dialog; other answers do
 * nothing. The flag it stores is the source's isAvailable value, and startDownload receives it as
 * its isAvailable argument.
 */
package de.mirorix.saveoffline;

import android.content.Intent;

import de.mirorix.activities.BaseActivity;
import de.mirorix.framework.DialogAction;
import de.mirorix.framework.DialogActionListener;
import de.mirorix.objects.Ooi;

final class SaveContentsDialogListener implements DialogActionListener {

	final BaseActivity	activity;
	final Ooi[]			ooiArray;
	final boolean		considerMapSelection;

	SaveContentsDialogListener(BaseActivity act, Ooi[] ooiArray, boolean isAvailable) {
		this.activity = act;
		this.ooiArray = ooiArray;
		this.considerMapSelection = isAvailable;
	}

	@Override
	public boolean onDialogAction(int requestCode, DialogAction result, Intent data) {
		if (result == DialogAction.POSITIVE) {
			SaveOfflineLauncher.startDownload(activity, ooiArray, considerMapSelection);
		}
		return true;
	}

}
