package de.mirorix.share;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

/**
 * Reacts to ACTION_DOWNLOAD_COMPLETE for the download the service watches: a successful download
 * gets the completion notification, any other outcome the failure toast.
 */
class DownloadCompleteReceiver extends BroadcastReceiver {

	final DownloadNotificationService	service;

	DownloadCompleteReceiver(final DownloadNotificationService service) {
		this.service = service;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		final long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L);
		// other downloads of the system are not ours
		if (id != service.downloadId) {
			return;
		}

		boolean successful = false;
		final Cursor cursor = service.downloadManager.query(new DownloadManager.Query().setFilterById(id));
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					final int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
					successful = status == DownloadManager.STATUS_SUCCESSFUL;
				}
			} finally {
				cursor.close();
			}
		}

		if (successful) {
			service.showCompletionNotification();
		} else {
			service.showFailureToast();
		}
	}
}
