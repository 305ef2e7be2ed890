/*
 * Android Service that owns a TrackRecorder and a GPXTrack; it builds the track's geometry from
 * recorded points and copies the recorder's statistics into it. onStartCommand either creates a
 * TrackLoadTask for a requested track (from an external data URI, or from an object id with a
 * decoded polyline) or, when a track is present, applies pause, play or stop actions sent from the
 * notification. The recorder calls back through TrackListener: each state change refreshes the
 * foreground notification, starts or stops the optional AltitudeCollector, and on pause or stop
 * persists the track. The track is also persisted every full minute of elapsed time. Clients bind
 * through a RecorderBinder.
 */
package de.mirorix.tracking;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.drasator.common.AsyncRunner;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.application.AppConfig2;
import de.mirorix.bundles.MenuTree;
import de.mirorix.framework.NotificationHelper;
import de.mirorix.framework.PlaybackState;
import de.mirorix.guidance.GuidanceDispatcher;
import de.mirorix.guidance.TrackingForwarder;
import de.mirorix.objects.GPXTrack;
import de.mirorix.objects.Ooi;
import de.mirorix.tools.AltitudeListener;
import de.mirorix.tools.AltitudeCollector;
import de.mirorix.util.DebugLog;
import de.mirorix.util.GeoUtils;

import java.util.Vector;

/**
 * Service that allows to start/stop the recorder independently of activities.
 */
public class TrackRecorderService extends Service implements TrackListener {

    /**
     * Intent extra keys read in onStartCommand; the playback action key is also written into the
     * notification's service intents.
     */
    private static final String NOTIFICATION_PLAYBACK_ACTION_EXTRA = "intent_extra_notification_action";
    private static final String START_INSTANTLY_EXTRA = "startInstantly";
    private static final String OWNER_EXTRA = "ooi";
    private static final String OPENED_EXTERNAL_EXTRA = "openedExternal";
    private static final String DATA_URI_EXTRA = "dataUriString";
    private static final String TRACK_INDEX_EXTRA = "trackIndex";
    private static final String GEOMETRY_EXTRA = "geometryTemplate";

    /**
     * The request codes differ so that each PendingIntent stays distinct; with
     * FLAG_UPDATE_CURRENT, a shared code would overwrite the action extra of the others.
     */
    private static final int TRACK_SERVICE_NOTIFICATION_ID = 1605;
    private static final int TRACK_RECORDER_REQUEST_CODE = 1606;
    private static final int TRACK_PLAYBACK_PAUSE_REQUEST_CODE = 1607;
    private static final int TRACK_PLAYBACK_PLAY_REQUEST_CODE = 1608;
    private static final int TRACK_PLAYBACK_STOP_REQUEST_CODE = 1609;

    private final RecorderBinder binder = new RecorderBinder(this);

    /** Notified when a loaded track is ready; may be null. */
    TrackLoadListener trackSaver;

    /** The internal recorder */
    TrackRecorder recorder;

    /** The currently recorded track */
    GPXTrack track;

    /** Usage tracker, only created when enabled in the configuration. */
    private AltitudeCollector usageTracker;

    /**
     * persistTrack checks teaserTask so that a new export starts only when no earlier one is
     * running.
     */
    private ExportTrackTask teaserTask;
    /**
     * Created in onStartCommand; ensureTrackLoaded either runs it or, once finished, reports its
     * track.
     */
    private TrackLoadTask loadTask;

    private NotificationCompat.Action createNotificationAction(PlaybackState action) {
        NotificationCompat.Action notificationAction = null;

        // The intent targets this service, so a tap delivers the action extra to onStartCommand.
        Intent intent = new Intent(this, TrackRecorderService.class);
        intent.putExtra(NOTIFICATION_PLAYBACK_ACTION_EXTRA, action);

        switch (action) {
            case PAUSE:
                notificationAction = new NotificationCompat.Action(R.drawable.ic_material_pause_black, getString(R.string.Pause), PendingIntent.getService(this, TRACK_PLAYBACK_PAUSE_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT));
                break;
            case PLAY:
                notificationAction = new NotificationCompat.Action(R.drawable.ic_material_play_arrow_black, getString(R.string.Fortsetzen), PendingIntent.getService(this, TRACK_PLAYBACK_PLAY_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT));
                break;
            case STOP:
                notificationAction = new NotificationCompat.Action(R.drawable.ic_material_stop_black, getString(R.string.Stopp), PendingIntent.getService(this, TRACK_PLAYBACK_STOP_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT));
                break;
            default:
                break;
        }
        // Null for any state other than PAUSE, PLAY or STOP.
        return notificationAction;
    }

    /**
     * Copies the recorder's statistics into the track.
     *
     * @param track
     *            what track
     * @param recorder
     *            what recorder
     */
    protected static void copyRecorderStats(GPXTrack track, TrackRecorder recorder) {
        track.setRecordingTime(recorder.getElapsedSeconds());
        track.setMovementTime(recorder.getMovementSeconds());
        track.setLength(recorder.getDistance());
        track.setMaxAltitude(recorder.getMaxAltitude());
        track.setMinAltitude(recorder.getMinAltitude());

        // Index 0 is taken as ascent and 1 as descent; the int cast truncates, so 123.9 becomes
        // 123.
        final double[] ad = recorder.getGeometryCoordinates();
        track.setAscent((int) ad[0]);
        track.setDescent((int) ad[1]);
        track.setTotalAverageSpeed(recorder.getAverageSpeed());
        track.setAverageSpeed(recorder.getMovingAverageSpeed());
        track.setMaxSpeed(recorder.getMaxSpeed());

        // Copy time of last point.
        if (recorder.getLastPoint() != null) {
            final Location loc = recorder.getLastPoint();
            // A zero time is not copied, so the track keeps its previous GPS timestamp.
            if (loc.getTime() != 0) {
                track.setGpsTimestampInMillis(loc.getTime());
            }
        }
    }

    /**
     * Update the notification of this service.
     * This is used by the state change listener.
     */
    private void updateNotification() {
        // PAUSED also counts as recording here, so the service stays in the foreground while
        // paused.
        if (isRecording()) {
            Intent returnIntent = new Intent(this, TrackingTabActivity.class);
            returnIntent.putExtra("fromNotification", true);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, TRACK_RECORDER_REQUEST_CODE, returnIntent, PendingIntent.FLAG_UPDATE_CURRENT);


            NotificationCompat.Builder builder = NotificationHelper.createNotificationBuilder(this, R.drawable.ic_notify_trackrecorder)
                    .setTicker(getString(R.string.Track_wird_aufgezeichnet____))
                    .setContentTitle(track.getTitle())
                    .setContentText(getString(R.string.Track_wird_aufgezeichnet____))
                    .setContentIntent(pendingIntent)
                    .setWhen(0);

            // While paused the notification offers PLAY, otherwise PAUSE; STOP is always added
            // next.
            PlaybackState notificationAction = recorder.getState() == RecordingState.PAUSED ? PlaybackState.PLAY : PlaybackState.PAUSE;
            builder.addAction(createNotificationAction(notificationAction));
            builder.addAction(createNotificationAction(PlaybackState.STOP));

            startForeground(TRACK_SERVICE_NOTIFICATION_ID, builder.build());
        } else {
            // Passing true also removes the notification.
            stopForeground(true);
        }
    }


    /**
     * Start usage tracing, if enabled.
     */
    private void startTracking() {
        // usageTracker is null unless tracing was enabled in onCreate, so these calls do nothing
        // then.
        if (this.usageTracker != null) {
            this.usageTracker.start();
        }
    }

    /**
     * Stop usage tracking, if enabled.
     */
    private void stopTracking() {
        if (this.usageTracker != null) {
            this.usageTracker.stop();
        }
    }

    /**
     * Apply meta data of <code>tree</code> to the track.
     * @param tree
     *            where from?
     * @return the changed track
     */
    public synchronized GPXTrack applyTreeMetadata(MenuTree tree) {
        // Returns the track unchanged, possibly null, when either argument is null.
        if (track == null || tree == null)
            return track;

        track.setActivityId(tree.getTreeKey());
        track.setIconName(tree.getAction());
        return track;
    }

    public void ensureTrackLoaded() {
        if (loadTask == null)
            return;

        // A finished task only hands its result to trackSaver; any other status starts the task on
        // the pool.
        switch (loadTask.getStatus()) {
            case FINISHED:
                if (track != null && trackSaver != null) {
                    trackSaver.onTrackReady(track);
                }
                break;
            default:
                loadTask.runOnPool(new Void[0]);
                break;
        }
    }

    @Override
    public void onElapsedSeconds(int seconds) {
        // Persists at 60, 120, 180 seconds and so on; 0 is excluded even though 0 % 60 is 0.
        if (seconds > 0 && seconds % 60 == 0) {
            persistTrack();
        }
    }

    @Override
    public void onLocationUpdate(Location location) {
        // do nothing
    }

    /**
     * Pass a register to the usage tracker, if available.
     *
     * @param registerCall
     *            function to use
     */
    public void addTrackPoint(AltitudeListener registerCall) {
        // Replaces the AltitudeCollector's listener; does nothing when tracing is disabled.
        if (this.usageTracker != null) {
            this.usageTracker.setListener(registerCall);
        }
    }

    /**
     * Add a listener to the recorder.
     *
     * @param listener
     *            what listener
     */
    public void addListener(TrackListener listener) {
        recorder.addListener(listener);
    }

    @Override
    public void onStateChanged(RecordingState state) {
        // The notification is refreshed first for every state, including ones the switch ignores.
        updateNotification();

        switch (state) {
            case STARTED:
                // start tracking
                startTracking();
                return;
            case STOPPED:
            case PAUSED:
                DebugLog.error(this.getClass(), "Recording paused or stopped");

                // update objectData data, so we have the right numbers
                if (track != null) {
                    DebugLog.error(this.getClass(), "Updating objectData");
                    persistTrack();
                }

                // stop tracking
                stopTracking();
                return;
            default:
                break;
        }
    }

    /**
     * Sets the listener that is notified when the loaded track is ready.
     * @param track2
     *            the listener
     */
    public void setTrackSaver(TrackLoadListener track2) {
        this.trackSaver = track2;
    }

    /**
     * Gives the track a new id and name and saves it in the background.
     *
     * @param newName
     *            objectData name
     */
    public void nameAndSaveTrack(String newName) {
        // track must be non-null; a fresh id is set before the background save task reads it.
        track.setId(Ooi.createNewId());
        track.setTitle(newName);
        AsyncRunner.runBackground(new MyTracksBasketTask(this));
    }

    @Override
    public void onPointRecorded(Vector<Location> vct, Location loc) {
        // Builds "lon,lat,alt,time", e.g. 7.1, 52.5, altitude 33.7, time 1000 gives
        // "7.1,52.5,33,1000"; a missing altitude is written as 2147483647.
        String point = Double.toString(loc.getLongitude()).concat(",").concat(Double.toString(loc.getLatitude())).concat(",").concat(loc.hasAltitude() ? Integer.toString((int) loc.getAltitude())
        : Integer.toString(Integer.MAX_VALUE)).concat(",").concat(Long.toString(loc.getTime()));

        // A point list of size one means this is the first point, so the geometry is restarted and
        // the length reset to 0 instead of appended to.
        if (vct.size() == 1) {
            track.setLatitude(loc.getLatitude());
            track.setLongitude(loc.getLongitude());
            track.setAltitude(loc.hasAltitude() ? (int) loc.getAltitude() : (double) Integer.MAX_VALUE);
            track.setGeometry(point);
            track.setLength(0);
        } else {
            // Later points are appended with a single space between them.
            track.setGeometry(track.getGeometry().concat(" ").concat(point));
        }

    }

    /**
     * Remove a listeners to the task.
     *
     * @param listener
     *            what listener
     */
    public void removeListener(TrackListener listener) {
        recorder.removeListener(listener);
    }

    /**
     * Resumes recording, as the notification's play action does.
     *
     * @return the result of the recorder
     */
    public boolean isResumable() {
        // Not a pure query: it calls startRecording and returns whatever the recorder returns.
        return recorder.startRecording();
    }

    /**
     * @return the track
     */
    public GPXTrack getTrack() {
        return this.track;
    }

    /**
     * Stop recording.
     */
    public void stopRecording() {
        recorder.stopRecording();
    }

    /**
     * Pause recording.
     */
    public void pauseRecording() {
        recorder.pauseRecording();
    }

    /**
     * Return the state of the task.
     *
     * @return true if playing or recording...
     */
    public boolean isRecording() {
        // True for any state other than STOPPED, so PAUSED counts as recording.
        return recorder.getState() != RecordingState.STOPPED;
    }

    /**
     * @return last point recorded
     */
    public Location getLastLocation() {
        return recorder.getLastPoint();
    }

    /**
     * Get the recording state of the internal task.
     * @return the recordingState
     */
    public RecordingState getRecordingState() {
        return recorder.getState();
    }

    public void discardRecording() {
        recorder.notifyStateChanged();
    }

    /**
     * Copies current recorder stats into the track and starts the export
     * task if none is running.
     */
    public synchronized void persistTrack() {
        // track must be non-null; stats are copied on every call, but a new export starts only
        // when none is running, and a later call exports the newer data.
        copyRecorderStats(track, recorder);
        if (teaserTask == null || teaserTask.getStatus() != AsyncTask.Status.RUNNING) {
            teaserTask = new ExportTrackTask(track);
            teaserTask.runOnPool(new Void[0]);
        }
    }

    /**
     * Copies current recorder stats into the track.
     */
    public synchronized void updateTrackData() {
        copyRecorderStats(track, recorder);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The service registers itself first, so its callbacks are added ahead of the
        // TrackingForwarder.
        recorder = new TrackRecorder();
        recorder.addListener(this);

        final GuidanceDispatcher disp = GuidanceDispatcher.getInstance();
        disp.start(this, null);
        recorder.addListener(new TrackingForwarder(disp, recorder));

        // The collector exists only when tracing is enabled, which is why the tracking helpers
        // check for null.
        if (AppConfig2.isTracingEnabled()) {
            usageTracker = new AltitudeCollector();
        }
    }

    @Override
    public void onDestroy() {
        // Recording is stopped before points and listeners are cleared and the guidance dispatcher
        // is stopped.
        stopRecording();
        recorder.clearPoints();
        recorder.clearListeners();
        final GuidanceDispatcher disp = GuidanceDispatcher.getInstance();
        disp.stop(this);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        boolean startInstantly = intent.getBooleanExtra(START_INSTANTLY_EXTRA, false);
        // maybe a different one was supposed to be loaded, so stop any
        // recording
        if (intent.hasExtra(OWNER_EXTRA) && startInstantly && track != null) {
            stopRecording();
            track = null;
        }

        if (track == null) {
            int trackIndex;
            String objectId, dataUriString;
            boolean openedExternal = intent.getBooleanExtra(OPENED_EXTERNAL_EXTRA, false);

            String geometryTemplate;
            // An external file is loaded from its data URI, with no object id and no geometry
            // template.
            if (openedExternal) {
                objectId = null;
                dataUriString = intent.getStringExtra(DATA_URI_EXTRA);
                DebugLog.error(this.getClass(), "trying to open external file: " + dataUriString);
                trackIndex = intent.getIntExtra(TRACK_INDEX_EXTRA, -1);
                geometryTemplate = null;
            } else {
                Ooi ooi = intent.getParcelableExtra(OWNER_EXTRA);
                objectId = ooi != null ? ooi.getId() : null;
                dataUriString = null;
                // Otherwise the owner's id and the decoded polyline from the intent are used.
                geometryTemplate = GeoUtils.decodePolyline(intent.getStringExtra(GEOMETRY_EXTRA));
                trackIndex = intent.getIntExtra(TRACK_INDEX_EXTRA, -1);
            }

            // The source string is the data URI for external files, or the object id otherwise.
            loadTask = new TrackLoadTask(this, openedExternal ? dataUriString : objectId, openedExternal, geometryTemplate, trackIndex, startInstantly);
            // Without startInstantly the task is only created; a later ensureTrackLoaded call runs
            // it.
            if (startInstantly) {
                this.ensureTrackLoaded();
            }
        } else {
            // With a track present, only a notification action is handled; other extras are
            // ignored.
            if (intent.hasExtra(NOTIFICATION_PLAYBACK_ACTION_EXTRA)) {
                PlaybackState action = (PlaybackState) intent.getSerializableExtra(NOTIFICATION_PLAYBACK_ACTION_EXTRA);
                if (action != null) {
                    switch (action) {
                        case PAUSE:
                            recorder.pauseRecording();
                            break;
                        case PLAY:
                            recorder.startRecording();
                            break;
                        case STOP:
                            recorder.stopRecording();
                            break;
                        default:
                            break;
                    }
                }
            }
        }

        // START_NOT_STICKY keeps the system from recreating the service after it is killed unless
        // new start intents are pending.
        return START_NOT_STICKY;
    }
}
