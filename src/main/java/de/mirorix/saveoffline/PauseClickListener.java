/*
 * Closes the dialog and sets the pause flag before cancelling, so onCancelled stores the resume
 * index and posts a notification.
 */
package de.mirorix.saveoffline;

import android.content.DialogInterface;

class PauseClickListener implements DialogInterface.OnClickListener {
	final OfflineFilesDownloadTask task;
	PauseClickListener(OfflineFilesDownloadTask task) {
		this.task = task;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		task.pauseRequested = true;
		task.cancel(false);
	}
}
