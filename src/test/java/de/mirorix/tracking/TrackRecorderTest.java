package de.mirorix.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLocationManager;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.framework.PlaybackState;
import de.mirorix.objects.GPXTrack;
import de.mirorix.routing.RouteTestSupport;

/**
 * J21: the track recorder: named and started from the map's button, positions recorded, paused and resumed (also from
 * the service's notification), a waypoint added, stopped; the track is kept with its points.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class TrackRecorderTest {

    @BeforeClass
    public static void server() {
        RouteTestSupport.startServer();
    }

    private static void position(ShadowLocationManager gps, double lat, double lon, long time) {
        // the GPS reports once a second at most (the app asks for 1000 ms)
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(10));
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAltitude(20);
        l.setAccuracy(5);
        l.setSpeed(1.4f);
        l.setTime(time);
        l.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        gps.simulateLocation(l);
        RouteTestSupport.settle(700);
    }

    @Test
    public void recordPauseResumeWaypointStop() {
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowLocationManager gps = RouteTestSupport.gps();
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);

        // the phone: the started recorder service gets its start command, binding hands out its binder
        ServiceController<TrackRecorderService> service = Robolectric.buildService(TrackRecorderService.class).create();
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TrackRecorderService.class),
                service.get().onBind(new Intent(app, TrackRecorderService.class)));
        ActivityController<TrackingTabActivity> controller = Robolectric.buildActivity(TrackingTabActivity.class,
                new Intent(app, TrackingTabActivity.class)).create();
        Intent start = Shadows.shadowOf(app).getNextStartedService();
        assertEquals(TrackRecorderService.class.getName(), start.getComponent().getClassName());
        // the start command reaches the service before the activity's binding does (as on the phone)
        service.get().onStartCommand(start, 0, 1);
        TrackingTabActivity activity = controller.start().resume().visible().get();
        assertTrue("no track", RouteTestSupport.waitFor(() -> activity.getTrack() != null, 8000));

        // start: name the track
        RouteTestSupport.tap(activity.findViewById(R.id.btnTrackRecordStart));
        View dialog = RouteTestSupport.dialogRoot();
        assertNotNull("no name dialog", dialog);
        ((de.mirorix.views.ClearableEditText) dialog.findViewById(R.id.title_input_dialog_edittext)).setText("Abendrunde am Dankerner See");
        RouteTestSupport.tap(dialog.findViewById(R.id.title_input_dialog_btn_save));
        RouteTestSupport.settle(300);
        TrackRecorderService recorder = service.get();
        assertEquals(de.mirorix.tracking.RecordingState.STARTED, recorder.getRecordingState());

        long t = System.currentTimeMillis();
        for (int i = 0; i < 5; i++) {
            position(gps, 52.5224 + i * 0.0005, 7.3161 + i * 0.0004, t + i * 10000);
        }
        GPXTrack track = recorder.getTrack();
        assertNotNull("no points: fix=" + de.mirorix.location.LocationTracker.getInstance().getLocation() + " last=" + recorder.getLastLocation()
                + " state=" + recorder.getRecordingState(), track.getGeometry());
        assertTrue(track.getGeometry(), track.getGeometry().split(" ").length >= 2);

        // pause and resume on the map
        RouteTestSupport.tap(activity.findViewById(R.id.btnTrackRecordPause));
        assertEquals(de.mirorix.tracking.RecordingState.PAUSED, recorder.getRecordingState());
        RouteTestSupport.tap(activity.findViewById(R.id.btnTrackRecordResume));
        assertEquals(de.mirorix.tracking.RecordingState.STARTED, recorder.getRecordingState());
        position(gps, 52.5250, 7.3185, t + 60000);

        // a waypoint
        RouteTestSupport.tap(activity.findViewById(R.id.btnAddWaypoint));
        View wp = RouteTestSupport.dialogRoot();
        assertNotNull("no waypoint dialog", wp);
        RouteTestSupport.tap(wp.findViewById(R.id.title_input_dialog_btn_save));
        RouteTestSupport.settle(300);
        assertEquals(1, recorder.getTrack().getGpxWaypoints().size());

        // the notification's pause action
        Notification n = Shadows.shadowOf(recorder).getLastForegroundNotification();
        assertNotNull("no recording notification", n);
        Intent pause = Shadows.shadowOf(n.actions[0].actionIntent).getSavedIntent();
        assertEquals(PlaybackState.PAUSE, pause.getSerializableExtra(pause.getExtras().keySet().iterator().next()));
        service.withIntent(pause).startCommand(0, 2);
        assertEquals(de.mirorix.tracking.RecordingState.PAUSED, recorder.getRecordingState());

        // stop on the map
        RouteTestSupport.tap(activity.findViewById(R.id.btnTrackRecordStop));
        RouteTestSupport.settle(500);
        assertEquals(de.mirorix.tracking.RecordingState.STOPPED, recorder.getRecordingState());
        assertEquals("Abendrunde am Dankerner See", recorder.getTrack().getTitle());
        assertTrue(recorder.getTrack().getGeometry().split(" ").length >= 3);
        // kept as a GPX file in the tracks folder
        java.io.File gpx = new java.io.File(de.mirorix.application.ExternalStorageDirectories.getTracksDirectory(),
                recorder.getTrack().getGpxFilename() + ".gpx");
        assertTrue("no GPX file " + gpx, RouteTestSupport.waitFor(gpx::exists, 8000));
    }

    @Test
    public void importAGpxFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // a GPX file the user downloaded from the portal
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(
                de.mirorix.application.AppConfig3.getGpxDownloadUrl("1500006")).openConnection();
        java.io.File file = new java.io.File(app.getExternalCacheDir(), "kanalrunde.gpx");
        try (java.io.InputStream in = c.getInputStream()) {
            java.nio.file.Files.copy(in, file.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }

        ServiceController<TrackRecorderService> service = Robolectric.buildService(TrackRecorderService.class).create();
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TrackRecorderService.class),
                service.get().onBind(new Intent(app, TrackRecorderService.class)));
        Intent view = new Intent(Intent.ACTION_VIEW, android.net.Uri.fromFile(file), app, TrackingTabActivity.class);
        ActivityController<TrackingTabActivity> controller = Robolectric.buildActivity(TrackingTabActivity.class, view).create();
        service.get().onStartCommand(Shadows.shadowOf(app).getNextStartedService(), 0, 1);
        TrackingTabActivity activity = controller.start().resume().visible().get();
        assertTrue("not imported", RouteTestSupport.waitFor(() -> activity.getTrack() != null && activity.getTrack().getGeometry() != null, 8000));
        assertEquals("Papenburger Kanalrunde", activity.getTrack().getTitle());
        assertTrue(activity.getTrack().getGeometry().split(" ").length > 3);
    }
}
