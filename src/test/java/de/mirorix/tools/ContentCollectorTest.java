package de.mirorix.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import de.mirorix.application.Services;
import de.mirorix.bundles.SetDefinition;
import de.mirorix.location.LocalService;
import de.mirorix.navigation.CollectorMenuLink;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

import stubserver.ReplacementServer;

/** J35: the content collector collects POIs by proximity up to its goal. */
@RunWith(RobolectricTestRunner.class)
public class ContentCollectorTest {

    @BeforeClass
    public static void startServer() {
        ReplacementServer.start();
    }

    @Test
    public void collectsPoisByProximityUpToTheGoal() {
        Application app = RuntimeEnvironment.getApplication();
        // a fresh start of the app: its singletons belong to this test's application
        for (Class<?> single : new Class<?>[] {de.mirorix.location.LocationTracker.class, de.mirorix.api.ApiCache.class,
                de.mirorix.api.TourDataManager.class}) {
            org.robolectric.util.ReflectionHelpers.setStaticField(single, "instance", null);
        }
        LocalService local = Robolectric.setupService(LocalService.class);
        Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, LocalService.class),
                new ComponentName(app, LocalService.class), local.onBind(null));

        // the menu entry: three sights, the goal is two
        Intent link = new CollectorMenuLink().createIntent(app, "Sights", "menu://collector/poi/1600001,1600002,1600003/2");
        assertNotNull(link);
        SetDefinition set = link.getParcelableExtra("objectSetDefinition");
        Intent start = new Intent(app, ContentCollectorService.class)
                .putExtra("collector_name", "Sights").putExtra("collector_uri", "menu://collector/poi/1600001,1600002,1600003/2");
        ContentCollectorService service = Robolectric.buildService(ContentCollectorService.class, start).create().startCommand(0, 1).get();
        GeoGamingTest.await("pois loaded", () -> service.pois != null && service.pois.size() == 3);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(Shadows.shadowOf(nm).getNotification(34125));

        // at Clemenswerth Palace, then at the Emsland Museum Lingen
        at(local, 52.8469, 7.5326);
        GeoGamingTest.await("first collected", () -> Services.getCollectedObjectsPreferences().getCollectedIds(set).size() == 1);
        at(local, 52.5238, 7.3185);
        GeoGamingTest.await("second collected", () -> Services.getCollectedObjectsPreferences().getCollectedIds(set).size() == 2);
        assertTrue(service.isRaffleReady());
        assertEquals(2, Services.getCollectedObjectsPreferences().getCollectedIds(set).size());
    }

    static void at(LocalService local, double lat, double lon) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setAccuracy(5);
        GeoGamingTest.await("tracking", () -> true);
        local.onLocationUpdate(fix);
    }
}
