/*
 * Started-only service that shows the caller's location as a foreground notification and a toast.
 * A start with "extra_location_string" cancels any pending dismiss task and posts the
 * notification. Tapping it reopens EmergencyCallActivity with "openNotification", and its close
 * action restarts this service with the STOP action. A STOP start cancels the task, leaves the
 * foreground and stops the service. START_NOT_STICKY keeps the system from restarting it after it
 * is killed.
 */
package de.mirorix.tools;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.widget.Toast;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.application.MyApplication;
import de.mirorix.framework.NotificationHelper;
import de.mirorix.framework.PlaybackState;

public class EmergencyCallService extends Service {

    /**
     * Created on the thread that builds the service, so posted tasks run on that thread's looper.
     */
    private Handler handler = new Handler();
    /**
     * Replaced on every location start and cleared by cancelDismiss, which also removes it from
     * the handler.
     */
    private Runnable dismissTask;

    private void cancelDismiss() {
        if(dismissTask!=null) {
            handler.removeCallbacks(dismissTask);
            dismissTask = null;
        }
    }

    /**
     * Uses the application context so the toast does not depend on this service; the dismiss task
     * follows 2000 ms later.
     */
    final void showToast(String text) {
        Toast.makeText(MyApplication.getAppContext(), text, Toast.LENGTH_SHORT).show();
        handler.postDelayed(dismissTask, 2000);
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelDismiss();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent.hasExtra("intent_extra_notification_action")) {
            final PlaybackState action = (PlaybackState) intent.getSerializableExtra("intent_extra_notification_action");

            switch (action) {
                case STOP:
                    cancelDismiss();
                    stopForeground(true);
                    stopSelf();
                    break;
                default:
                    break;
            }
        }
        else if(intent.hasExtra("extra_location_string")) {

            // Cancelling first ensures that an older message's task cannot fire after the new one
            // is shown.
            cancelDismiss();
            final String intro = getString(R.string.Ihr_aktueller_Standort);
            final String location = intent.getStringExtra("extra_location_string");

            // Create an explicit intent for an Activity in your app
            final Intent mainIntent = new Intent(this, EmergencyCallActivity.class);
            mainIntent.putExtra("openNotification", true);
            // NEW_TASK is needed to start an activity from a notification outside an activity;
            // CLEAR_TOP brings an existing instance back.
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // stop service
            final Intent stopIntent = new Intent(this, EmergencyCallService.class);
            stopIntent.putExtra("intent_extra_notification_action", PlaybackState.STOP);

            // Request codes 5 and 6 keep the tap and close pending intents apart;
            // FLAG_CANCEL_CURRENT replaces any older tap intent.
            startForeground(505,
                    NotificationHelper.createNotificationBuilder(getApplicationContext(), R.drawable.ic_notify_emergency)
                            .setDefaults(Notification.DEFAULT_ALL)
                            .setShowWhen(true)
                            .setContentTitle(intro)
                            .setContentText(location)
                            .setContentIntent(PendingIntent.getActivity(this, 5, mainIntent, PendingIntent.FLAG_CANCEL_CURRENT))
                            .addAction(R.drawable.ic_material_close_grey, getString(R.string.Beenden), PendingIntent.getService(this, 6, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT))
                            .build());

            // Example: the intro string, then ":" and a line break, then the location text.
            final String message = intro.concat(":\n").concat(location);
            dismissTask = new EmergencyCallRunnable(this, message);
            showToast(message);
        }
        return START_NOT_STICKY;
    }
}
