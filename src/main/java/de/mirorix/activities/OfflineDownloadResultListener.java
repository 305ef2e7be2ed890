/*
 * Handles the answer to the offline download prompt. The checkbox state is saved for every action.
 * A positive answer then starts a download of the given entries, and a negative one may show a
 * hint.
 */
package de.mirorix.activities;

import android.content.Intent;
import android.widget.Toast;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.application.Services;
import de.mirorix.framework.DialogAction;
import de.mirorix.framework.DialogActionListener;
import de.mirorix.framework.ItemSelectionIntents;
import de.mirorix.saveoffline.OfflineFilesDownloadTask;
import de.mirorix.saveoffline.OfflineFileName;

class OfflineDownloadResultListener implements DialogActionListener {
	
	final MainActivity activity;
	final OfflineFileName[] offlineEntries;
	
	OfflineDownloadResultListener(MainActivity activity, OfflineFileName[] offlineEntries) {
		this.activity = activity;
		this.offlineEntries = offlineEntries;
	}
	
	@Override
	public boolean onDialogAction(int requestCode, DialogAction action, Intent result) {

		boolean disableChecked = ItemSelectionIntents.getCheckboxResult(result);
		// The stored flag is the negation of the checkbox result: checked saves false and
		// unchecked saves true.
		Services.getDownloadPreferences()
			.setDontAskAgain(!disableChecked);		
		
		switch (action) {
		case POSITIVE:
			// Start download in background..
			activity.offlineTask = new OfflineFilesDownloadTask(activity, true);
			activity.offlineTask.execute(offlineEntries);
			break;
			
		case NEGATIVE:
			if (!disableChecked) {
				// Show a hint on how to reactivate the dialog
				Toast.makeText(activity, R.string.download_next_chance_hint, Toast.LENGTH_LONG).show();
			}
			break;
			
		default:
			break;
		}
		return true;
	}
}
