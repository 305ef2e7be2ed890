/*
 * Tests location handling against Robolectric's location shadow, with the GPS and network
 * providers switched on and a stub server started for POI data. A LocationRequester first receives
 * the first simulated fix through its callback. The singleton LocationTracker is then checked by
 * the GPS request intervals it registers as a coarse listener and then a fine listener are added.
 * One observer is used for both, and its seen list collects every update for the final check.
 * Last, a ProximityAlert for one server POI is bound into LocalService, and simulated fixes far
 * from the POI and near it are expected to post no notification and then exactly one.
 */
package de.mirorix.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;

import de.mirorix.activities.AppOnPhone;
import de.mirorix.api.ApiCache;
import de.mirorix.objects.TourOrPoi;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import device.DeviceServices;
import stubserver.ReplacementServer;

/** The tracker's coarse and fine modes, a one-shot request, and a proximity alert that notifies near a POI. */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {

    @Test
    public void trackerModesOneShotRequestAndProximityAlert() {
        de.mirorix.activities.AppOnPhone.freshProcess();
        // The server started here is what ApiCache reads for the POI list of id 1600001 further
        // down.
        ReplacementServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // The shadow of the application's real LocationManager, so fixes simulated on it reach
        // whatever the app's code registered there.
        ShadowLocationManager device = Shadows.shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        // Both providers are switched on before any request is made, so that the requester and the
        // tracker see them as available.
        device.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        device.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);

        // one-shot request before any fix: answered by the first fix
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array, because the lambda can only capture an effectively final local; the
        // callback writes the delivered fix into slot 0.
        Location[] found = new Location[1];
        LocationRequester requester = new LocationRequester(activity);
        requester.setCallback(location -> found[0] = location);
        requester.requestLocation();
        device.simulateLocation(AppOnPhone.fix(52.6906, 7.2916, 10f));
        // Callbacks are posted to the main looper, so it has to run before found[0] can be
        // checked.
        ShadowLooper.idleMainLooper();
        assertNotNull(found[0]);
        // The tolerance of 1e-6 degrees allows for floating-point rounding of the simulated fix.
        assertEquals(52.6906, found[0].getLatitude(), 1e-6);

        // coarse: updates every five minutes; fine: GPS at short intervals
        LocationTracker tracker = LocationTracker.getInstance();
        // Filled only by onLocationUpdate; checked after the two moves near the end.
        List<Location> seen = new ArrayList<>();
        LocationObserver observer = new LocationObserver() {
            @Override
            public void onLocationUpdate(Location loc) {
                seen.add(loc);
            }

            @Override
            public void onAccurateLocation(Location loc) {
            }
        };
        tracker.addCoarseListener(observer);
        // With only the coarse listener there is exactly one GPS request, and its interval is
        // 300000 ms.
        assertEquals(List.of(300000L), gpsIntervals(device));
        tracker.addFineListener(observer);
        // Still one GPS request after the fine listener is added, so the request is replaced
        // rather than added alongside the coarse one.
        assertEquals(1, gpsIntervals(device).size());
        assertTrue(gpsIntervals(device).get(0) < 300000L);

        // a proximity alert for a POI of the server, through the app's bound LocalService
        TourOrPoi palace = ApiCache.getInstance(app).getListOois("1600001").iterator().next();
        HashSet<TourOrPoi> pois = new HashSet<>();
        pois.add(palace);
        ProximityAlert alert = new ProximityAlert(pois);
        alert.setNotificationName("Station erreicht");
        // The connection carries the alert, so the service only learns of the POI once the binding
        // succeeds.
        ProximityServiceConnection connection = new ProximityServiceConnection(app, alert);
        app.bindService(new Intent(app, LocalService.class), connection, Context.BIND_AUTO_CREATE);
        // onServiceConnected is delivered through the main looper, so isBound can only be true
        // after it has run.
        ShadowLooper.idleMainLooper();
        assertTrue(connection.isBound());
        // The instance the binding created, whose getSystemService gives the NotificationManager
        // the alert posts to.
        LocalService service = DeviceServices.running(LocalService.class);

        // the notifications the service posts (the phone's status bar)
        NotificationManager notifications = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        move(device, AppOnPhone.fix(52.90, 7.60, 10f)); // far away
        // No notification is expected at a fix this far from the POI.
        assertEquals(0, Shadows.shadowOf(notifications).size());
        move(device, AppOnPhone.fix(palace.getLatitude() + 0.0002, palace.getLongitude(), 10f)); // about 22 m off
        // Each move delivers a fix through the tracker to the observer, so at least the two moves
        // have been seen.
        assertTrue(seen.size() >= 2);
        assertEquals(1, Shadows.shadowOf(notifications).size());
        Notification reached = Shadows.shadowOf(notifications).getAllNotifications().get(0);
        // The notification's title is expected to be the POI's own title.
        assertEquals(palace.getTitle(), Shadows.shadowOf(reached).getContentTitle().toString());
    }

    /** The next GPS fix, a second after the last one as the receiver delivers them. */
    private static void move(ShadowLocationManager device, Location fix) {
        try {
            Thread.sleep(1000); // the tracker throttles by the wall clock
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS); // the location manager by the phone's clock
        // Stamps the fix with the phone's current elapsed time after the one-second advance, so
        // its age matches the advanced clock.
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        device.simulateLocation(fix);
        // Runs the delivery that simulateLocation posted, so the tracker and the service have
        // handled the fix before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Collects the interval in milliseconds of each request registered for the GPS provider, in
     * the order the shadow returns them; the list is empty when there are none.
     */
    private static List<Long> gpsIntervals(ShadowLocationManager device) {
        List<Long> intervals = new ArrayList<>();
        for (android.location.LocationRequest r : device.getLocationRequests(LocationManager.GPS_PROVIDER)) {
            intervals.add(r.getIntervalMillis());
        }
        return intervals;
    }
}
