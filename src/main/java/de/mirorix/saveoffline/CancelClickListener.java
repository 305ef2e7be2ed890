/*
 * Closes the dialog and cancels the download without the pause flag, so onCancelled reports it as
 * aborted.
 */
package de.mirorix.saveoffline;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
	final OfflineFilesDownloadTask task;
	CancelClickListener(OfflineFilesDownloadTask task) {
		this.task = task;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		task.cancel(false);
	}
}
