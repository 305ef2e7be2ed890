package de.mirorix.tracking;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.fragments.AlertDialogFragment;
import de.mirorix.objects.Ooi;
import de.mirorix.util.DebugLog;

/**
 * Handles connections to and from the tracking service.
 */
public class TrackingServiceConnection implements ServiceConnection {

    final TrackingTabActivity trackingActivity;

    /**
     * The activity is held for the life of this connection; the binder callbacks below write its
     * recorder field directly.
     */
    public TrackingServiceConnection(final TrackingTabActivity trackingActivity) {
        super();
        this.trackingActivity = trackingActivity;
    }

    @Override
    public void onServiceConnected(final ComponentName className, final IBinder service) {
        DebugLog.error(getClass(),"Service connected");
        // The cast holds only while the bound service hands out a RecorderBinder. The activity is
        // registered for track and load events before initialize() runs, and for altitude events
        // after it.
        this.trackingActivity.recorder = ((RecorderBinder) service).getService();
        this.trackingActivity.recorder.addListener(trackingActivity);
        this.trackingActivity.recorder.setTrackSaver(trackingActivity);
        this.trackingActivity.recorder.ensureTrackLoaded();


        this.trackingActivity.recorder.addTrackPoint(trackingActivity);

        // Wenn TrackingTab NICHT durch eine Notification geöffnet wurde,
        // und ein Track aktuell läuft, und ein anderes OoI für diesen
        // TrackingTab ausgewählt wurde, nachfragen, ob der Track wirklich beendet
        // werden soll
        if (!trackingActivity.getIntent().getBooleanExtra("fromNotification", false) && trackingActivity.recorder.getRecordingState() != RecordingState.STOPPED
                && trackingActivity.recorder.getTrack() != null && trackingActivity.recorder.getTrack().getId() != null
                && trackingActivity.getIntent().getParcelableExtra("ooi") != null && !trackingActivity.recorder.getTrack().getId().equals(((Ooi)(trackingActivity.getIntent().getParcelableExtra("ooi"))).getId())) {
            // The view is refreshed only in the else branch, so while this confirmation dialog (id
            // 3) is pending, the listeners are not told the state.
            trackingActivity.showCustomDialog(3, AlertDialogFragment.builder()//
                    .setTitle(R.string.Aufzeichnung_laeuft)//
                    .setMessage(R.string.Die_aktuelle_Aufzeichnung_wird_beendet__Wirklich_fortfahren_)//
                    .setPositiveButton(R.string.Ja)//
                    .setNegativeButton(R.string.Abbrechen));
        } else {
            trackingActivity.recorder.discardRecording(); // tells the listeners the current state
        }

    }

    @Override
    public void onServiceDisconnected(final ComponentName className) {
        DebugLog.error(getClass(),"Service disconnected");
        // Losing the service ends the activity, because its recorder reference would no longer
        // point to a live service.
        trackingActivity.finish();
    }
}
