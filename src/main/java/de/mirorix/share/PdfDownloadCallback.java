/*
 * Continues a PDF download once the permission request returns. If permission is granted and the
 * activity has a connection, it shows a toast and queues the options fragment's request, built
 * from the activity's layout options, with the system DownloadManager. It then starts
 * DownloadNotificationService with the download id, a message resource and the PDF MIME type, and
 * finishes the activity. A denial or a missing connection does nothing.
 */
package de.mirorix.share;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import de.mirorix.activities.PermissionCallback;
import de.mirorix.alpregio.Emsland.R;
import de.mirorix.application.MyApplication;

class PdfDownloadCallback implements PermissionCallback {

	final DownloadPdfActivity	activity;

	PdfDownloadCallback(final DownloadPdfActivity download_pdf_activity) {
		activity = download_pdf_activity;
	}

	@Override
	public void onPermissionResult(final boolean isGranted) {
		if (isGranted && activity.hasInternetConnection()) {
			Toast.makeText(MyApplication.getAppContext(), R.string.Datei_wird_heruntergeladen___,
					Toast.LENGTH_LONG).show();

			final DownloadManager downloadManager = (DownloadManager) activity
					.getSystemService(Context.DOWNLOAD_SERVICE);

			final long downloadIdReference = downloadManager.enqueue(activity
					.findOptionsFragment().createDownloadRequest(activity.layoutOptions));

			final Intent startDownloadNotificationIntent = new Intent(activity,
					DownloadNotificationService.class);
			startDownloadNotificationIntent.putExtra("ENQUEUE",
					downloadIdReference);
			startDownloadNotificationIntent.putExtra("MESSAGE_ID",
					R.string.Tour_PDF_heruntergeladen);
			startDownloadNotificationIntent.putExtra("MIMETYPE",
					"application/pdf");

			activity.startService(startDownloadNotificationIntent);

			activity.finish();
		}
	}
}
