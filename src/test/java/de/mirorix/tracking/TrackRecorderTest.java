/*
 * Runs the track recorder under Robolectric with a route test server and a shadow GPS. A recorder
 * screen opened from an intent leads to a running TrackRecorderService. The tests drive its
 * recording state, track and foreground notification through map buttons, dialogs and notification
 * actions. Fixes go through RouteTestSupport.position with increasing times, while settle and
 * waitFor let asynchronous work finish before each check. open must come before startNamed,
 * because it stores the running service in the field that startNamed reads. Other tests import GPX
 * files through an ACTION_VIEW intent and check UTC time handling, pace formatting, and a tour
 * used as a template.
 */
package de.mirorix.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowSensor;

import java.util.List;

import de.mirorix.activities.DetailsTabActivity;
import de.mirorix.alpregio.Emsland.R;
import de.mirorix.api.ApiCache;
import de.mirorix.api.DetailedOoiStore;
import de.mirorix.bundles.MenuTree;
import de.mirorix.framework.PlaybackState;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.GPXTrack;
import de.mirorix.objects.Ooi;
import de.mirorix.objects.OoiType;
import de.mirorix.routing.RouteTestSupport;
import de.mirorix.tools.CameraActivity;
import de.mirorix.util.GeoUtils;
import de.mirorix.util.PoiMenuActions;
import device.DeviceServices;
import device.OtherApps;

/**
 * The track recorder: named and started from the map's button, positions recorded, paused and resumed (also from
 * the service's notification), a waypoint and a photo (the camera) added, stopped (also from the notification); the
 * track is kept with its points and photo; a GPX file imported; a tour's line used as the template to record along.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class TrackRecorderTest {

    /**
     * Starts the route test server once for the class. The GPX download and the template tour are
     * read from it.
     */
    @BeforeClass
    public static void server() {
        RouteTestSupport.startServer();
    }

    /**
     * Sends one fix with accuracy 20 at the given time. Callers space their times 10 000 ms apart,
     * well above the 1000 ms interval.
     */
    private static void position(ShadowLocationManager gps, double lat, double lon, long time) {
        // the GPS reports once a second at most (the app asks for 1000 ms)
        RouteTestSupport.position(gps, lat, lon, 20, time);
    }

    /**
     * The recorder service found by the last call to open, which startNamed checks.
     */
    private TrackRecorderService service;

    /**
     * Opens the recorder screen with this intent; the phone runs the recorder service the screen starts and binds.
     * Returns the screen once its track is there.
     */
    private TrackingTabActivity open(Application app, Intent intent) {
        // The lifecycle is driven by hand up to visible. waitFor then allows up to 8 s for the
        // screen's track, which is filled in asynchronously.
        TrackingTabActivity activity = Robolectric.buildActivity(TrackingTabActivity.class, intent).create().start().resume().visible().get();
        assertTrue("no track", RouteTestSupport.waitFor(() -> activity.getTrack() != null, 8000));
        // DeviceServices.running gives the service instance that the screen started.
        service = DeviceServices.running(TrackRecorderService.class);
        assertNotNull(service);
        return activity;
    }

    /** The map's start button and the name dialog; returns the recording service. */
    private TrackRecorderService startNamed(TrackingTabActivity activity, String name) {
        // The start button opens the name dialog. Saving it with the name starts the recording,
        // and settle(300) lets that reach the service.
        RouteTestSupport.tap(activity.findViewById(R.id.btnTrackRecordStart));
        View dialog = RouteTestSupport.dialogRoot();
        assertNotNull("no name dialog", dialog);
        ((de.mirorix.views.ClearableEditText) dialog.findViewById(R.id.title_input_dialog_edittext)).setText(name);
        RouteTestSupport.tap(dialog.findViewById(R.id.title_input_dialog_btn_save));
        RouteTestSupport.settle(300);
        assertEquals(RecordingState.STARTED, service.getRecordingState());
        return service;
    }

    @Test
    public void recordPauseResumeWaypointStop() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowLocationManager gps = RouteTestSupport.gps();

        TrackingTabActivity activity = open(app, new Intent(app, TrackingTabActivity.class));
        TrackRecorderService recorder = startNamed(activity, "Abendrunde am Dankerner See");

        // Base time for the simulated fixes; each later fix adds 10 s.
        long t = System.currentTimeMillis();
        for (int i = 0; i < 5; i++) {
            // Five fixes that step 0.0005° in latitude and 0.0004° in longitude. For example, the
            // third is at 52.5234, 7.3169 and time t+20000.
            position(gps, 52.5224 + i * 0.0005, 7.3161 + i * 0.0004, t + i * 10000);
        }
        GPXTrack track = recorder.getTrack();
        // The failure message shows the tracker's fix and the service's last location and state,
        // so a missing geometry can be traced back.
        assertNotNull("no points: fix=" + de.mirorix.location.LocationTracker.getInstance().getLocation() + " last=" + recorder.getLastLocation()
                + " state=" + recorder.getRecordingState(), track.getGeometry());
        // Geometry is a list of points separated by spaces, so two or more entries means at least
        // two recorded points.
        assertTrue(track.getGeometry(), track.getGeometry().split(" ").length >= 2);

        // pause and resume on the map
        RouteTestSupport.tap(activity.findViewById(R.id.btnTrackRecordPause));
        assertEquals(de.mirorix.tracking.RecordingState.PAUSED, recorder.getRecordingState());
        RouteTestSupport.tap(activity.findViewById(R.id.btnTrackRecordResume));
        assertEquals(de.mirorix.tracking.RecordingState.STARTED, recorder.getRecordingState());
        // One more fix after resuming, at t+60000, so the stopped track ends up with at least
        // three points.
        position(gps, 52.5250, 7.3185, t + 60000);

        // a waypoint
        RouteTestSupport.tap(activity.findViewById(R.id.btnAddWaypoint));
        View wp = RouteTestSupport.dialogRoot();
        assertNotNull("no waypoint dialog", wp);
        RouteTestSupport.tap(wp.findViewById(R.id.title_input_dialog_btn_save));
        RouteTestSupport.settle(300);
        // Saving the waypoint dialog without typing a title still adds exactly one waypoint.
        assertEquals(1, recorder.getTrack().getGpxWaypoints().size());

        // the notification's pause action
        Notification n = Shadows.shadowOf(recorder).getLastForegroundNotification();
        assertNotNull("no recording notification", n);
        Intent pause = Shadows.shadowOf(n.actions[0].actionIntent).getSavedIntent();
        // The action's saved intent carries PlaybackState.PAUSE under its first extra key,
        // whatever that key is called.
        assertEquals(PlaybackState.PAUSE, pause.getSerializableExtra(pause.getExtras().keySet().iterator().next()));
        // Sending the pending intent plays a tap on the notification's pause action.
        n.actions[0].actionIntent.send();
        RouteTestSupport.settle(100);
        assertEquals(de.mirorix.tracking.RecordingState.PAUSED, recorder.getRecordingState());

        // stop on the map
        RouteTestSupport.tap(activity.findViewById(R.id.btnTrackRecordStop));
        RouteTestSupport.settle(500);
        assertEquals(de.mirorix.tracking.RecordingState.STOPPED, recorder.getRecordingState());
        assertEquals("Abendrunde am Dankerner See", recorder.getTrack().getTitle());
        // After the stop, the track keeps its name and the points from before and after the pause.
        assertTrue(recorder.getTrack().getGeometry().split(" ").length >= 3);
        // kept as a GPX file in the tracks folder
        java.io.File gpx = new java.io.File(de.mirorix.application.ExternalStorageDirectories.getTracksDirectory(),
                recorder.getTrack().getGpxFilename() + ".gpx");
        // The GPX file is named from getGpxFilename in the tracks directory and may take up to 8 s
        // to appear.
        assertTrue("no GPX file " + gpx, RouteTestSupport.waitFor(gpx::exists, 8000));

        // back on the finished track without an activity asks for one, and "Ja" opens the activity choice
        activity.onBackPressed();
        RouteTestSupport.settle(300);
        View ask = RouteTestSupport.dialogRoot();
        assertNotNull("no activity question", ask);
        assertNotNull(RouteTestSupport.findText(ask, activity.getString(R.string.Noch_keine_Tour_Aktivitaet_eingegeben_)));
        RouteTestSupport.tapText(ask, activity.getString(R.string.Ja));
        // peek leaves the intent in the queue so that the get below can take it.
        assertTrue(RouteTestSupport.waitFor(() -> Shadows.shadowOf(activity).peekNextStartedActivityForResult() != null, 8000));
        ShadowActivity.IntentForResult choose = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(2, choose.requestCode);
        assertTrue(choose.intent.getBooleanExtra("single_selection", false));
    }

    @Test
    public void importAGpxFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // a GPX file the user downloaded from the portal
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(
                de.mirorix.application.ServerUrls.getGpxDownloadUrl("1500006")).openConnection();
        // The GPX of tour 1500006 is downloaded from the test server and copied into the external
        // cache, replacing any file left by an earlier run.
        java.io.File file = new java.io.File(app.getExternalCacheDir(), "kanalrunde.gpx");
        try (java.io.InputStream in = c.getInputStream()) {
            java.nio.file.Files.copy(in, file.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }

        // An ACTION_VIEW intent with the file URI makes the screen import the file. The title
        // comes from the file, and more than three points are expected.
        TrackingTabActivity activity = open(app, new Intent(Intent.ACTION_VIEW, android.net.Uri.fromFile(file), app, TrackingTabActivity.class));
        assertTrue("not imported", RouteTestSupport.waitFor(() -> activity.getTrack() != null && activity.getTrack().getGeometry() != null, 8000));
        assertEquals("Papenburger Kanalrunde", activity.getTrack().getTitle());
        assertTrue(activity.getTrack().getGeometry().split(" ").length > 3);
    }

    @Test
    public void importedTrackKeepsTheTimeOfItsFirstPoint() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        java.io.File file = new java.io.File(app.getExternalCacheDir(), "morgenrunde.gpx");
        // A two-point track written by hand, with times in UTC (Z suffix) ten minutes apart.
        java.nio.file.Files.write(file.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><gpx version=\"1.1\"><trk><name>Morgenrunde</name><trkseg>"
                + "<trkpt lat=\"52.70\" lon=\"7.29\"><ele>20</ele><time>2026-05-01T08:00:00Z</time></trkpt>"
                + "<trkpt lat=\"52.71\" lon=\"7.30\"><ele>21</ele><time>2026-05-01T08:10:00Z</time></trkpt>"
                + "</trkseg></trk></gpx>").getBytes("UTF-8"));

        // a phone in Germany: the file's UTC times are read and written as UTC
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        // Making Berlin the default zone means any parsing or formatting in the local zone would
        // shift the times. The finally block restores the earlier default for the tests that
        // follow.
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("Europe/Berlin"));
        try {
            TrackingTabActivity activity = open(app, new Intent(Intent.ACTION_VIEW, Uri.fromFile(file), app, TrackingTabActivity.class));
            assertTrue("not imported", RouteTestSupport.waitFor(() -> activity.getTrack().getGeometry() != null, 8000));
            // Each geometry point reads longitude, latitude, elevation, then time in epoch
            // milliseconds. The first point must hold the file's first time read as UTC, and 52.70
            // appears as 52.7.
            assertTrue(activity.getTrack().getGeometry(), activity.getTrack().getGeometry().startsWith("7.29,52.7,20,1777622400000 "));
            java.io.File exported = new java.io.File(app.getExternalCacheDir(), "export.gpx");
            // The export must write that time back in UTC with the Z suffix, just as in the input.
            assertTrue(GpxExporter.exportGpx(activity.getTrack(), exported));
            String gpx = new String(java.nio.file.Files.readAllBytes(exported.toPath()), "UTF-8");
            assertTrue(gpx, gpx.contains("<time>2026-05-01T08:00:00Z</time>"));
        } finally {
            java.util.TimeZone.setDefault(zone);
        }
    }

    /**
     * 5.999 minutes is 5 min 59.94 s. Rounding the seconds up to 60 must carry into the minutes
     * and give 6:00.
     */
    @Test
    public void paceJustUnderAFullMinuteShowsTheNextMinute() {
        // a pace of 5 minutes 59.9 seconds a kilometre, as the statistics show it
        assertEquals("6:00 min", de.mirorix.util.DurationFormatter.formatDuration(de.mirorix.util.DurationFormat.MM_SS_min, 5.999));
    }

    @Test
    public void photoWhileRecordingKeptWhenTheNotificationStops() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        ShadowLocationManager gps = RouteTestSupport.gps();
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // The compass sensors are added so the photo can be given a heading later.
        Shadows.shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        Shadows.shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        TrackingTabActivity activity = open(app, new Intent(app, TrackingTabActivity.class));
        TrackRecorderService recorder = startNamed(activity, "Fotorunde");
        long t = System.currentTimeMillis();
        for (int i = 0; i < 3; i++) {
            position(gps, 52.5224 + i * 0.0005, 7.3161 + i * 0.0004, t + i * 10000);
        }

        // the photo button opens the app's camera screen, which hands over to the phone's camera app
        RouteTestSupport.tap(activity.findViewById(R.id.btnAddImage));
        // The photo button starts CameraActivity for result. Building that screen makes it start
        // the capture intent for result in turn.
        ShadowActivity.IntentForResult toCamera = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("no camera screen", toCamera);
        assertEquals(CameraActivity.class.getName(), toCamera.intent.getComponent().getClassName());
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, toCamera.intent).setup().get();
        ShadowActivity.IntentForResult capture = Shadows.shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // the phone's camera app writes its picture where it is asked to (the app's file provider hands out its camera
        // folder) and reports success
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // EXTRA_OUTPUT is a content URI rather than a file URI.
        assertEquals("content", output.getScheme());
        // OtherApps.answer plays the camera app's reply to that capture intent. After RESULT_OK,
        // CameraActivity is finishing.
        Shadows.shadowOf(camera).receiveResult(capture.intent, Activity.RESULT_OK, OtherApps.answer(camera, capture.intent));
        assertTrue(camera.isFinishing());
        // The camera screen's own result code and intent are handed back to the recorder screen by
        // hand, which opens the photo title dialog.
        Shadows.shadowOf(activity).receiveResult(toCamera.intent, Shadows.shadowOf(camera).getResultCode(),
                Shadows.shadowOf(camera).getResultIntent());
        View dialog = RouteTestSupport.dialogRoot();
        assertNotNull("no photo title dialog", dialog);
        ((de.mirorix.views.ClearableEditText) dialog.findViewById(R.id.title_input_dialog_edittext)).setText("Am Seeufer");
        RouteTestSupport.tap(dialog.findViewById(R.id.title_input_dialog_btn_save));
        // Saving the title adds the image to the track straight away, with no settle step.
        assertEquals(1, recorder.getTrack().getGpxImages().size());
        // the next compass reading gives the photo its heading, and its listener leaves the compass
        for (int type : new int[] {Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_ACCELEROMETER}) {
            // The events go accelerometer, magnetic, accelerometer, so the last one arrives while
            // both sensors have values. They are the flat, north-facing readings.
            Shadows.shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensors.getDefaultSensor(type))
                    .setValues(type == Sensor.TYPE_ACCELEROMETER ? new float[] {0f, 0f, 9.81f} : new float[] {0f, 20f, -40f}).build());
        }
        assertTrue(recorder.getTrack().getGpxImages().get(0).getHeading() < 360);

        // the notification's stop action ends the recording and saves the track with its photo
        Notification n = Shadows.shadowOf(recorder).getLastForegroundNotification();
        // actions[1] is the Stopp action, while actions[0] carried PAUSE in the recording test.
        assertEquals(activity.getString(R.string.Stopp), n.actions[1].title.toString());
        n.actions[1].actionIntent.send();
        RouteTestSupport.settle(100);
        assertEquals(RecordingState.STOPPED, recorder.getRecordingState());
        // Once stopped, the service has left the foreground.
        assertTrue(Shadows.shadowOf(recorder).isForegroundStopped());
        Ooi saved = new Ooi(recorder.getTrack().getId(), OoiType.TRACK);
        // The stored track is loaded from DetailedOoiStore repeatedly for up to 8 s until it holds
        // an image, because saving can finish after the stop.
        assertTrue("not saved", RouteTestSupport.waitFor(() -> {
            GPXTrack stored = DetailedOoiStore.loadDetailed(saved);
            return stored != null && stored.getGpxImages() != null && !stored.getGpxImages().isEmpty();
        }, 8000));
        GPXTrack stored = DetailedOoiStore.loadDetailed(saved);
        assertEquals("Am Seeufer", stored.getGpxImages().get(0).getTitle());
        // The image id resolves to a non-empty file, and the track's own image id is the photo's.
        assertTrue(de.mirorix.util.FileUtils.toFile(stored.getGpxImages().get(0).getId()).length() > 0);
        assertEquals(stored.getGpxImages().get(0).getId(), stored.getImageId());
    }

    @Test
    public void recordAlongATemplateTour() {
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowLocationManager gps = RouteTestSupport.gps();
        // Tour 1500007 is loaded from the test server through ApiCache, and its first verbose
        // entry is used.
        DetailedTourOrPoi tour = ApiCache.getInstance(app).getVerboseOois("1500007").iterator().next();
        DetailsTabActivity details = Robolectric.buildActivity(DetailsTabActivity.class,
                new Intent(app, DetailsTabActivity.class).putExtra("ooi", tour)).setup().get();
        RouteTestSupport.settle(300);

        // the tour's "use as template" menu entry opens the recorder with the tour's line
        PoiMenuActions.handleMenuItem(details, tour, new MenuTree("", R.id.details_menu_als_vorlage_verwenden));
        // The use-as-template entry starts the recorder screen asynchronously, so the test waits
        // for a started intent and opens the screen with it.
        assertTrue(RouteTestSupport.waitFor(() -> Shadows.shadowOf(details).peekNextStartedActivity() != null, 8000));
        TrackingTabActivity activity = open(app, Shadows.shadowOf(details).getNextStartedActivity());
        // The number of points in the tour's space-separated geometry, which the template polyline
        // must match exactly.
        int templatePoints = tour.getGeometry().split(" ").length;
        GoogleMap map = ((SupportMapFragment) activity.getCurrentFragment().getChildFragmentManager().findFragmentByTag("mapFragment")).getMap();
        // The template counts as drawn once the map's longest polyline reaches the tour's point
        // count.
        assertTrue("no template line", RouteTestSupport.waitFor(() -> longestLine(map) == templatePoints, 8000));

        // recorded along it: the track gets its own points, the template's line stays on the map
        TrackRecorderService recorder = startNamed(activity, "Nach Vorlage");
        // The first three fixes are taken from the tour's own points.
        List<Location> points = GeoUtils.parseLocations(tour.getGeometry());
        long t = System.currentTimeMillis();
        for (int i = 0; i < 3; i++) {
            position(gps, points.get(i).getLatitude(), points.get(i).getLongitude(), t + i * 10000);
        }
        assertTrue(recorder.getTrack().getGeometry().split(" ").length >= 2);
        assertNotNull(recorder.getTrack().getGeometryTemplate());
        // After recording, the longest line still has the template's count, so the template line
        // stays on the map.
        assertEquals(templatePoints, longestLine(map));
    }

    /**
     * The largest point count of any polyline on the map, or 0 when there is none.
     */
    private static int longestLine(GoogleMap map) {
        int most = 0;
        for (com.google.android.gms.maps.model.Polyline line : map.getPolylines()) {
            most = Math.max(most, line.getPoints().size());
        }
        return most;
    }
}
