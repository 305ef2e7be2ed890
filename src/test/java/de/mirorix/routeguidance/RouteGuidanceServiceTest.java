package de.mirorix.routeguidance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.speech.tts.TextToSpeech;
import android.view.View;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.List;
import java.util.concurrent.TimeUnit;

import de.mirorix.activities.AppOnPhone;
import de.mirorix.alpregio.Emsland.R;
import de.mirorix.api.ApiCache;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.routing.RouteTestSupport;
import de.mirorix.util.GeoUtils;

import device.DeviceServices;
import device.Phone;

/**
 * Guidance along a tour from the server: route and crossings loaded, the position (the location shadow) matched,
 * the turn spoken (the text-to-speech shadow), the off-route warning, the notification and its stop action; the tour
 * page's startguidance:// link opens guidance for that tour.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class RouteGuidanceServiceTest {

    @BeforeClass
    public static void server() {
        RouteTestSupport.startServer();
    }

    private static void position(ShadowLocationManager gps, double lat, double lon) {
        // the GPS reports once a second at most (the app asks for 1000 ms)
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(2));
        Location l = AppOnPhone.fix(lat, lon, 5);
        l.setSpeed(1.2f);
        gps.simulateLocation(l);
        // the app takes a GPS fix only half a second after the one before
        RouteTestSupport.settle(700);
    }

    @Test
    public void guidanceFollowsThePositionAndStopsFromTheNotification() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DetailedTourOrPoi tour = ApiCache.getInstance(app).getVerboseOois("1500007").iterator().next();

        Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        // the phone: GPS on
        ShadowLocationManager gps = RouteTestSupport.gps();

        // the user has voice guidance switched on in the settings
        de.mirorix.application.Services.getRouteGuidancePreferences().setTtsEnabled(true);

        // what RouteGuidanceLauncher starts for a tour
        Intent intent = new Intent(app, RouteGuidanceActivity.class);
        intent.putExtra("guidanceinput", RouteData.bundleFromTour(tour));
        intent.putExtra("headerText", tour.getTitle());
        RouteGuidanceActivity activity = Robolectric.buildActivity(RouteGuidanceActivity.class, intent).setup().get();
        // the phone runs the guidance service the screen starts and binds
        ShadowLooper.idleMainLooper();
        RouteGuidanceService service = DeviceServices.running(RouteGuidanceService.class);
        assertTrue("guidance not started", RouteTestSupport.waitFor(service::isTracking, 5000));

        // the phone's speech engine is ready
        TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertNotNull("no speech engine", engine);
        Shadows.shadowOf(engine).getOnInitListener().onInit(TextToSpeech.SUCCESS);

        // walk the first points of the tour
        List<Location> points = GeoUtils.parseLocations(tour.getGeometry());
        for (int i = 0; i < 3; i++) {
            position(gps, points.get(i).getLatitude(), points.get(i).getLongitude());
        }
        boolean matched = RouteTestSupport.waitFor(() -> service.currentRoute != null
                && activity.metersToNextTurn.getVisibility() == View.VISIBLE && activity.metersToNextTurn.getText().length() > 0, 15000);
        assertTrue("route not matched: route=" + service.currentRoute + " calculating=" + service.isRouteCalculating()
                + " location=" + de.mirorix.location.LocationTracker.getInstance().getLocation() + " turn=" + activity.metersToNextTurn.getVisibility()
                + "/" + activity.metersToNextTurn.getText() + " unit=" + activity.unitOfMetersToNextTurn.getText()
                + " position=" + (service.currentRoute != null ? service.currentRoute.hasPosition() : null), matched);
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        RouteTestSupport.settle(300);
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertNotNull("no speech engine", tts);
        String spoken = Shadows.shadowOf(tts).getLastSpokenText();
        assertNotNull("nothing spoken", spoken);
        // a German instruction: the distance phrase filled in, then the turn
        assertTrue(spoken, spoken.matches("(Jetzt|In \\d+ Metern|.*Meter geradeaus weiter, dann|.*Kilometer geradeaus weiter, dann) (geradeaus|.*abbiegen|erreichen Sie das Ziel)"));

        // 600 m east of the route
        Location last = points.get(2);
        position(gps, last.getLatitude(), last.getLongitude() + 0.009);
        String offRoute = activity.getString(R.string.Nicht_auf_der_Route);
        assertTrue("no off-route warning", RouteTestSupport.waitFor(() -> offRoute.equals(activity.unitOfMetersToNextTurn.getText().toString()), 8000));

        Notification n = Shadows.shadowOf(service).getLastForegroundNotification();
        assertNotNull(n);
        assertEquals(offRoute, n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(activity.getString(R.string.Beenden), n.actions[0].title.toString());
        n.actions[0].actionIntent.send();
        ShadowLooper.idleMainLooper();
        assertTrue(Shadows.shadowOf(service).isStoppedBySelf());
        assertFalse(service.isTracking());
    }

    @Test
    public void startGuidanceLinkOnTheTourPageOpensGuidance() {
        Phone phone = AppOnPhone.boot();
        try {
            // the tour's page, opened by a link from outside; its startguidance:// link
            Application app = RuntimeEnvironment.getApplication();
            phone.open(app.getString(R.string.uri_scheme) + "://tour/1500007");
            phone.tap(app.getString(R.string.Navigation_der_Tour_starten));
            // the tour is not saved offline: the hint, then guidance without saving
            phone.tap(app.getString(R.string.Spaeter));
            RouteGuidanceActivity guidance = AppOnPhone.top(phone, RouteGuidanceActivity.class);
            assertEquals("1500007", RouteData.fromBundle(guidance.getIntent().getBundleExtra("guidanceinput")).getTourId());
            assertTrue("guidance not started", guidance.service != null && guidance.service.isTracking());
        } finally {
            phone.close();
        }
    }
}
