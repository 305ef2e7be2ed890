package de.mirorix.guidance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.garmin.android.connectiq.IQApp;
import com.garmin.android.connectiq.IQDevice;
import com.garmin.android.connectiq.a_2;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;

import de.mirorix.api.ApiCache;
import de.mirorix.framework.PlaybackState;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.routeguidance.RouteData;
import de.mirorix.routeguidance.RouteGuidanceActivity;
import de.mirorix.routeguidance.RouteGuidanceService;
import de.mirorix.routeguidance.RouteGuidanceTracker;
import de.mirorix.routing.RouteTestSupport;
import de.mirorix.tracking.RecordingState;
import de.mirorix.tracking.TrackRecorder;
import de.mirorix.tracking.TrackRecorderService;
import de.mirorix.util.Distance;
import de.mirorix.util.DistanceFormatter;
import de.mirorix.util.GeoUtils;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import device.DeviceServices;

/**
 * The recorder starts both watch bridges; the watches' stop, pause and resume requests reach the recorder; the
 * Android Wear watch reads the recording's values and the guidance's next turn from the data layer and stops the
 * guidance; the Garmin watch receives the recording's state and time and the guidance's turns.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchBridgesTest {

    @Test
    public void recorderStartsTheBridgesAndTheWatchesControlIt() {
        Application app = RuntimeEnvironment.getApplication();
        startRecorderWithBridges();
        GuidanceDispatcher dispatcher = GuidanceDispatcher.getInstance();

        Set<TrackingCallbacks> bridges = ReflectionHelpers.getField(dispatcher, "listeners");
        WearableDataSync wear = null;
        WearableControlListener garmin = null;
        for (TrackingCallbacks bridge : bridges) {
            if (bridge instanceof WearableDataSync) {
                wear = (WearableDataSync) bridge;
            } else if (bridge instanceof WearableControlListener) {
                garmin = (WearableControlListener) bridge;
            }
        }
        assertNotNull(wear);
        assertNotNull(garmin);

        // Android Wear: the watch asks to pause, then to resume the recording
        wear.onMessageReceived(message("track_recorder_pause_request"));
        assertEquals(PlaybackState.PAUSE, nextRecorderAction(app));
        wear.onMessageReceived(message("track_recorder_resume_request"));
        assertEquals(PlaybackState.PLAY, nextRecorderAction(app));

        // Connect IQ: the watch app reports its recorder stopped
        ConnectIqManager connectIq = ReflectionHelpers.getField(garmin, "bridge");
        connectIq.a(new IQDevice(7L, "Fenix"), new IQApp("", "Sample App", 1),
                Collections.<Object>singletonList("oaMessageType=>trackRecorder#state=>stopped#recordingTime=>61"),
                com.garmin.android.connectiq.j.SUCCESS);
        assertEquals(PlaybackState.STOP, nextRecorderAction(app));
    }

    @Test
    public void theWatchesReadTheRecordingAndTheWearWatchStopsIt() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowLocationManager gps = RouteTestSupport.gps();
        TrackRecorderService service = startRecorderWithBridges();
        // the record button: a new track, recording at once; then a walk north, 111 m a fix
        app.startService(new Intent(app, TrackRecorderService.class).putExtra("startInstantly", true));
        assertTrue("not recording", RouteTestSupport.waitFor(service::isRecording, 5000));
        assertTrue("no start on the Garmin", RouteTestSupport.waitFor(() -> onTheGarmin()
                .contains("oaMessageType=>trackRecorder#state=>started#recordingTime=>0"), 3000));
        for (int i = 0; i < 3; i++) {
            position(gps, 52.5224 + i * 0.001, 7.3161);
        }

        // the watch app on the data layer asks to pause: the recorder pauses and the watch reads its numbers
        GoogleApiClient watch = watch(app);
        Wearable.MessageApi.sendMessage(watch, "phone", "track_recorder_pause_request", new byte[0]);
        assertEquals(PlaybackState.PAUSE, nextRecorderAction(app));
        assertEquals(RecordingState.PAUSED, service.getRecordingState());
        assertTrue("no paused recording on the watch", RouteTestSupport.waitFor(() -> read(watch, "/track_recording") != null
                && "PAUSED".equals(read(watch, "/track_recording").getString("status")), 5000));
        TrackRecorder recorder = ReflectionHelpers.getField(service, "recorder");
        DataMap shown = read(watch, "/track_recording");
        assertTrue(recorder.getDistance() > 100);
        assertEquals(DistanceFormatter.toDistance(recorder.getDistance()).getFormatted(), shown.getString("length"));
        assertEquals(recorder.getElapsedSeconds(), shown.getInt("recording_time"));
        assertEquals("20 m", shown.getString("altitude"));
        String paused = "oaMessageType=>trackRecorder#state=>paused#recordingTime=>" + recorder.getElapsedSeconds();
        assertTrue(paused, RouteTestSupport.waitFor(() -> onTheGarmin().contains(paused), 3000));

        // the watch stops the recording: the recorder stops and the recording leaves the data layer
        Wearable.MessageApi.sendMessage(watch, "phone", "track_recorder_stop_request", new byte[0]);
        assertEquals(PlaybackState.STOP, nextRecorderAction(app));
        assertEquals(RecordingState.STOPPED, service.getRecordingState());
        assertTrue("recording still on the watch", RouteTestSupport.waitFor(() -> read(watch, "/track_recording") == null, 5000));
    }

    @Test
    public void theWearWatchShowsTheNextTurnOfTheGuidance() {
        Application app = RuntimeEnvironment.getApplication();
        RouteGuidanceService service = guidanceWithBridges(app);

        // the watch asks for guidance updates every second (interval, name length, name; big-endian)
        GoogleApiClient watch = watch(app);
        byte[] name = "/route_guidance".getBytes(StandardCharsets.UTF_8);
        Wearable.MessageApi.sendMessage(watch, "phone", "update_interval_request",
                ByteBuffer.allocate(12 + name.length).putLong(1000).putInt(name.length).put(name).array());

        guideAlongTheTour(app, service);
        // a second later (the interval the watch asked for) the watch shows what the guidance shows
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        RouteGuidanceTracker route = ReflectionHelpers.getField(service, "currentRoute");
        Distance toTurn = route.getNextSegmentDistance();
        List<String> onThePhone = Arrays.asList("STARTED", route.getCurrentState().name(), toTurn.getMeters() <= 5
                ? app.getString(de.mirorix.alpregio.Emsland.R.string.Jetzt) : toTurn.getFormatted(),
                DistanceFormatter.toDistance(route.getRemainingDistance()).getFormatted());
        RouteTestSupport.waitFor(() -> onThePhone.equals(guidanceOnTheWatch(watch)), 3000);
        assertEquals(onThePhone, guidanceOnTheWatch(watch));
    }

    @Test
    public void theWearWatchStopsTheGuidanceAndTheGarminWatchFollowsIt() {
        Application app = RuntimeEnvironment.getApplication();
        RouteGuidanceService service = guidanceWithBridges(app);
        RouteGuidanceTracker route = guideAlongTheTour(app, service);
        // the Garmin watch shows the next turn and the distance to it
        String turn = "oaMessageType=>routeGuidance#state=>started#instruction=>"
                + route.getCurrentState().name().toLowerCase(Locale.ENGLISH) + "#distanceString=>"
                + route.getNextSegmentDistance().getFormatted();
        assertTrue(turn, RouteTestSupport.waitFor(() -> onTheGarmin().contains(turn), 3000));
        GoogleApiClient watch = watch(app);
        assertTrue("no guidance on the watch", RouteTestSupport.waitFor(() -> guidanceOnTheWatch(watch) != null, 3000));

        // the Wear watch asks to stop: the guidance ends and leaves both watches
        Wearable.MessageApi.sendMessage(watch, "phone", "guidance_stop_request", new byte[0]);
        Intent stop = nextAction(app, RouteGuidanceService.class);
        assertNotNull("no stop for the guidance", stop);
        assertFalse(service.isTracking());
        assertTrue("guidance still on the watch", RouteTestSupport.waitFor(() -> guidanceOnTheWatch(watch) == null, 3000));
        assertTrue("no stop on the Garmin", RouteTestSupport.waitFor(() -> onTheGarmin()
                .contains("oaMessageType=>routeGuidance#state=>stopped"), 3000));
    }

    @Test
    public void theWearWatchStopsTheGuidanceBeforeTheFirstFix() {
        Application app = RuntimeEnvironment.getApplication();
        RouteGuidanceService service = guidanceWithBridges(app);
        DetailedTourOrPoi tour = ApiCache.getInstance(app).getVerboseOois("1500007").iterator().next();
        service.startRouteGuidance(RouteData.bundleFromTour(tour));
        assertTrue(service.isTracking());

        // no position yet, so no tracker: the Wear watch asks to stop, the Garmin watch is told
        Wearable.MessageApi.sendMessage(watch(app), "phone", "guidance_stop_request", new byte[0]);
        assertNotNull("no stop for the guidance", nextAction(app, RouteGuidanceService.class));
        assertFalse(service.isTracking());
        assertTrue("no stop on the Garmin", RouteTestSupport.waitFor(() -> onTheGarmin()
                .contains("oaMessageType=>routeGuidance#state=>stopped"), 3000));
    }

    /** Route guidance started as the guidance screen starts it (the phone runs it), with both watch bridges ready. */
    static RouteGuidanceService guidanceWithBridges(Application app) {
        RouteTestSupport.startServer();
        Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        RouteTestSupport.gps();
        freshWatchSdks();
        app.startService(new Intent(app, RouteGuidanceService.class));
        ShadowLooper.idleMainLooper();
        RouteGuidanceService service = DeviceServices.running(RouteGuidanceService.class);
        assertTrue("both bridges ready", RouteTestSupport.waitFor(() -> GuidanceDispatcher.getInstance().lastResult, 2000));
        return service;
    }

    /** The guidance screen guides along the tour; the first points walked until the guidance matched the route. */
    static RouteGuidanceTracker guideAlongTheTour(Application app, RouteGuidanceService service) {
        DetailedTourOrPoi tour = ApiCache.getInstance(app).getVerboseOois("1500007").iterator().next();
        ShadowLocationManager gps = Shadows.shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE));
        Intent intent = new Intent(app, RouteGuidanceActivity.class);
        intent.putExtra("guidanceinput", RouteData.bundleFromTour(tour));
        intent.putExtra("headerText", tour.getTitle());
        Robolectric.buildActivity(RouteGuidanceActivity.class, intent).setup();
        assertTrue("guidance not started", RouteTestSupport.waitFor(service::isTracking, 5000));
        List<Location> points = GeoUtils.parseLocations(tour.getGeometry());
        for (int i = 0; i < 3; i++) {
            position(gps, points.get(i).getLatitude(), points.get(i).getLongitude());
        }
        assertTrue("route not matched", RouteTestSupport.waitFor(() -> ReflectionHelpers.getField(service, "currentRoute") != null
                && ((RouteGuidanceTracker) ReflectionHelpers.getField(service, "currentRoute")).hasPosition(), 8000));
        return ReflectionHelpers.getField(service, "currentRoute");
    }

    /** A fresh start of the app and the watch SDKs: the recorder service (the phone runs it) starts the bridges, which get ready. */
    static TrackRecorderService startRecorderWithBridges() {
        freshWatchSdks();
        Application app = RuntimeEnvironment.getApplication();
        app.startService(new Intent(app, TrackRecorderService.class));
        ShadowLooper.idleMainLooper();
        TrackRecorderService service = DeviceServices.running(TrackRecorderService.class);
        GuidanceDispatcher dispatcher = GuidanceDispatcher.getInstance();
        assertTrue("both bridges ready", RouteTestSupport.waitFor(() -> dispatcher.lastResult, 2000));
        return service;
    }

    /** Fresh watch SDKs, with a Garmin watch paired and in reach. */
    static void freshWatchSdks() {
        ReflectionHelpers.setStaticField(GuidanceDispatcher.class, "instance", null);
        ReflectionHelpers.setStaticField(a_2.class, "instance", null);
        // the data layer lives as long as the process: the items and listeners of earlier tests go
        ReflectionHelpers.<java.util.Map<?, ?>>getField(Wearable.DataApi, "items").clear();
        ReflectionHelpers.<List<?>>getField(Wearable.DataApi, "dataListeners").clear();
        ReflectionHelpers.<List<?>>getField(Wearable.DataApi, "messageListeners").clear();
        garmin().connectWatch(new IQDevice(7L, "Fenix"));
    }

    static a_2 garmin() {
        return a_2.a(com.garmin.android.connectiq.h.WIRELESS);
    }

    /** What the Garmin watch app received so far. */
    static List<Object> onTheGarmin() {
        return new java.util.ArrayList<>(garmin().received(garmin().d().get(0)));
    }

    /** The watch app: its own client on the data layer. */
    static GoogleApiClient watch(Application app) {
        GoogleApiClient watch = new GoogleApiClient.Builder(app).addApi(Wearable.API).build();
        watch.connect();
        ShadowLooper.idleMainLooper();
        return watch;
    }

    /** The guidance's state, next turn, distance to it and remaining distance, as the watch reads them. */
    static List<String> guidanceOnTheWatch(GoogleApiClient watch) {
        DataMap shown = read(watch, "/route_guidance");
        return shown == null ? null : Arrays.asList(shown.getString("status"), shown.getString("next_crossing"),
                shown.getString("distance_to_next_crossing"), shown.getString("remaining_distance"));
    }

    /** What the watch reads from the data layer under this path, or null. */
    static DataMap read(GoogleApiClient watch, String path) {
        DataItem item = Wearable.DataApi.getDataItem(watch, PutDataMapRequest.create(path).getUri()).await().getDataItem();
        return item == null ? null : DataMapItem.fromDataItem(item).getDataMap();
    }

    /** The next GPS fix: the device sends one a second, the app takes one per half second of wall clock. */
    static void position(ShadowLocationManager gps, double lat, double lon) {
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(2));
        gps.simulateLocation(de.mirorix.activities.AppOnPhone.fix(lat, lon, 5, 20.0));
        RouteTestSupport.settle(600);
    }

    static PlaybackState nextRecorderAction(Application app) {
        Intent started = nextAction(app, TrackRecorderService.class);
        return started == null ? null : (PlaybackState) started.getSerializableExtra("intent_extra_notification_action");
    }

    /** The next start of this service with a stop, pause or resume the app asked for, or null. */
    static Intent nextAction(Application app, Class<?> service) {
        ShadowLooper.idleMainLooper();
        Intent started;
        while ((started = Shadows.shadowOf(app).getNextStartedService()) != null) {
            if (service.getName().equals(started.getComponent().getClassName())
                    && started.hasExtra("intent_extra_notification_action")) {
                return started;
            }
        }
        return null;
    }

    static MessageEvent message(final String path) {
        return new MessageEvent() {
            public String getPath() {
                return path;
            }

            public byte[] getData() {
                return new byte[0];
            }

            public String getSourceNodeId() {
                return "watch";
            }
        };
    }
}

