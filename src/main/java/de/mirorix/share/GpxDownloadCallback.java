/*
 * Runs after the storage permission request. When permission is granted, it enqueues a GPX
 * download of the tour into the public downloads directory through the system DownloadManager. It
 * then starts DownloadNotificationService with the returned download ID and a message resource, so
 * that service can announce completion. A denied permission does nothing.
 */
package de.mirorix.share;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import de.mirorix.activities.BaseActivity;
import de.mirorix.activities.PermissionCallback;
import de.mirorix.alpregio.Emsland.R;
import de.mirorix.api.ApiCache;
import de.mirorix.application.ServerUrls;
import de.mirorix.application.MyApplication;
import de.mirorix.objects.TourOrPoi;

/**
 * Downloads a GPX file for the given ooi. Only runs when storage permission has been granted.
 */
final class GpxDownloadCallback implements PermissionCallback {

    final BaseActivity activity;
    final TourOrPoi tour;

    GpxDownloadCallback(final BaseActivity activity, final TourOrPoi tour) {
        this.activity = activity;
        this.tour = tour;
    }

    @Override
    public void onPermissionResult(final boolean granted) {
        if (granted) {
            // Permission granted, run download
            final DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
            final String downloadFile = ServerUrls.getGpxDownloadUrl(tour.getId());
            final DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadFile));
            // Both headers declare GPX, and the app key is sent as the User-Agent value.
            request.addRequestHeader("Content-Type", "application/gpx+xml");
            request.addRequestHeader("Accept", "application/gpx+xml");
            request.addRequestHeader("User-Agent", ApiCache.getInstance(MyApplication
                    .getAppContext()).getAppKey());
            request.setDescription(MyApplication.getResourceString(R.string.app_name));
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
                    tour.generateFilename().concat(".gpx"));

            // Enqueue download and await completion using a notification in DownloadNotificationService
            final Intent intent = new Intent(activity, DownloadNotificationService.class);
            // The service reads these under the same ENQUEUE and MESSAGE_ID keys. No MIMETYPE
            // extra is set, so its notification opens the downloads overview rather than the file
            // itself.
            intent.putExtra("ENQUEUE", dm.enqueue(request));
            intent.putExtra("MESSAGE_ID", R.string.Tour_GPX_heruntergeladen);
            activity.startService(intent);
        }
    }
}
