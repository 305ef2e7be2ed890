package de.mirorix.share;

import android.app.DownloadManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.framework.NotificationHelper;

/**
 * Watches a system {@link android.app.DownloadManager} download and generates a
 * notification when the file has been downloaded successfully.
 */
public class DownloadNotificationService extends Service {

    /**
     * Kept so the receiver can be unregistered when the service is restarted or destroyed.
     */
    private BroadcastReceiver receiver;
    DownloadManager downloadManager;

    // Download ID to be monitored by this service
    long downloadId;
    // String resource ID used as notification title when download is done
    private int messageId;
    // Downloaded file's mimetype. This is used to create an intent for opening it in some app
    private String mimeType;


    /**
     * Registers a {@link DownloadCompleteReceiver} in order to generate a notification when the
     * download has been completed.
     */
    private void registerDownloadReceiver() {
        // Only one receiver is registered at a time, so a new start command stops watching the
        // previous download ID.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        receiver = new DownloadCompleteReceiver(this);
        registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    /**
     * Displays a notification after a successful download
     */
    final void showCompletionNotification() {
        // Create base notification
        final NotificationCompat.Builder notificationBuilder = NotificationHelper
                .createNotificationBuilder(this, R.drawable.ic_notify_download)
                .setContentTitle(getString(messageId))
                .setContentText(getString(R.string.Zum_Oeffnen_beruehren))
                .setWhen(System.currentTimeMillis()).setAutoCancel(true);

        // Build intent for opening the downloaded file (if a mimetype is known) or the downloads overview
        final PendingIntent pendingIntent = PendingIntent.getActivity(this, 1, mimeType != null
                ? createOpenFileIntent()
                : createDownloadsIntent(), PendingIntent.FLAG_UPDATE_CURRENT);
        // Request code 1 is fixed and FLAG_UPDATE_CURRENT is set, so a matching pending intent is
        // reused with its extras replaced.
        notificationBuilder.setContentIntent(pendingIntent);

        // Show notification
        final NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The notification ID 999 is fixed, so a later completed download replaces the earlier
        // notification instead of adding a second one.
        notificationManager.notify(999, notificationBuilder.build());

        // One download is handled per service run. Stopping leads to onDestroy, which unregisters
        // the receiver.
        stopSelf(); // Stop service
    }

    /**
     * Creates an intent to provide a viewer for the downloaded file
     *
     * @return An intent suitable for {@link PendingIntent}
     */
    private Intent createOpenFileIntent() {
        // DownloadManager returns a null URI if the download is unknown or did not succeed.
        final Uri downloadUri = downloadManager.getUriForDownloadedFile(downloadId);
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(downloadUri, mimeType);
        return intent;
    }

    /**
     * Creates an intent for the downloads overview
     *
     * @return An intent suitable for {@link PendingIntent}
     */
    private Intent createDownloadsIntent() {
        return new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
    }

    /**
     * Ends the service run the same way as a successful completion does.
     */
    final void showFailureToast() {
        Toast.makeText(this, R.string.Download_fehlgeschlagen_, Toast.LENGTH_LONG).show();
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Obtain system services
        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

    }

    @Override
    public void onDestroy() {
        // The receiver stays null if no start command carried an intent.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    /**
     * Processes the intent and registers a receiver for completed downloads in order to react on
     * them.
     *
     * @param intent Carries the download ID, the message resource ID and an optional mimetype
     * @param flags Passed to super
     * @param startId Passed to super
     *
     * @return The result type from super
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final int result = super.onStartCommand(intent, flags, startId);
        // A null intent means the system restarted the service after killing it. The fields keep
        // their defaults and no receiver is registered.
        if (intent != null) {
            // Missing extras fall back to 0 or null. A null MIMETYPE makes the notification open
            // the downloads overview.
            downloadId = intent.getLongExtra("ENQUEUE", 0L);
            messageId = intent.getIntExtra("MESSAGE_ID", 0);
            mimeType = intent.getStringExtra("MIMETYPE");
            registerDownloadReceiver();
        }
        return result;
    }
}
