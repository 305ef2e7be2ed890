package de.mirorix.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import de.mirorix.activities.AppOnPhone;
import de.mirorix.alpregio.Emsland.R;

import de.mirorix.application.Services;
import de.mirorix.bundles.SetDefinition;
import de.mirorix.location.LocalService;
import de.mirorix.navigation.AltitudeCollectorRoute;
import de.mirorix.navigation.CollectorMenuLink;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import device.DeviceServices;
import device.Phone;
import stubserver.ReplacementServer;

/** The content collector collects POIs by proximity up to its goal; the altitude collector sums a climb. */
@RunWith(RobolectricTestRunner.class)
public class ContentCollectorTest {

    @BeforeClass
    public static void startServer() {
        ReplacementServer.start();
    }

    @Test
    public void collectsPoisByProximityUpToTheGoal() {
        AppOnPhone.freshProcess(); // also the preferences Services keeps: an earlier test's collected places
        Application app = RuntimeEnvironment.getApplication();
        // a fresh start of the app: its singletons belong to this test's application
        for (Class<?> single : new Class<?>[] {de.mirorix.location.LocationTracker.class, de.mirorix.api.ApiCache.class,
                de.mirorix.api.TourDataManager.class}) {
            org.robolectric.util.ReflectionHelpers.setStaticField(single, "instance", null);
        }
        // the menu entry: three sights, the goal is two
        Intent link = new CollectorMenuLink().createIntent(app, "Sights", "menu://collector/poi/1600001,1600002,1600003/2");
        assertNotNull(link);
        SetDefinition set = link.getParcelableExtra("objectSetDefinition");
        Intent start = new Intent(app, ContentCollectorService.class)
                .putExtra("collector_name", "Sights").putExtra("collector_uri", "menu://collector/poi/1600001,1600002,1600003/2");
        app.startService(start);
        ShadowLooper.idleMainLooper();
        // the phone runs the collector service (and the location service it binds)
        ContentCollectorService service = DeviceServices.running(ContentCollectorService.class);
        GeoGamingTest.await("pois loaded", () -> service.pois != null && service.pois.size() == 3);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(Shadows.shadowOf(nm).getNotification(34125));

        // at Clemenswerth Palace, then at the Emsland Museum Lingen
        at(52.8469, 7.5326);
        GeoGamingTest.await("first collected", () -> Services.getCollectedObjectsPreferences().getCollectedIds(set).size() == 1);
        at(52.5238, 7.3185);
        GeoGamingTest.await("second collected", () -> Services.getCollectedObjectsPreferences().getCollectedIds(set).size() == 2);
        assertTrue(service.isRaffleReady());
        assertEquals(2, Services.getCollectedObjectsPreferences().getCollectedIds(set).size());
    }

    /** From the start: Tools, "Sammelspiel", the menu's collector tour started; its places are listed. */
    private static Phone startTheMenusTour() {
        Phone phone = AppOnPhone.boot();
        phone.tap("Tools");
        phone.tap("Sammelspiel");
        phone.tap("Start the collector tour");
        GeoGamingTest.await("places listed", () -> phone.texts().contains("Clemenswerth Palace"));
        return phone;
    }

    /** The main menu's collector (Tools, "Sammelspiel") lists the places of the seed, and a fix at one collects it. */
    @Test
    public void theMenusCollectorListsItsPlaces() {
        Phone phone = startTheMenusTour();
        phone.gps(52.8469, 7.5326, null);
        GeoGamingTest.await("collected", () -> phone.notifications().contains("Clemenswerth Palace / gesammelt"));
    }

    /**
     * With the list open, a fix at a place moves it to the collected ones at once; at the first goal (3) the
     * raffle form mails what was typed and the Facebook prompt follows; at the second goal (5) the raffle
     * entry opens the form again with those values and a second mail goes out.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi") // the device's phone: the whole list shows
    public void theOpenListCollectsAtOnceAndTheRaffleMailsAtBothGoals() throws Exception {
        Phone phone = startTheMenusTour();
        GeoGamingTest.await("all places listed", () -> phone.texts().contains("Emsland Bog Museum"));
        phone.gps(52.8469, 7.5326, null);
        List<String> list = phone.texts();
        assertEquals(list.toString(), list.indexOf("Bisher gesammelt") + 1, list.indexOf("Clemenswerth Palace"));
        assertTrue(list.toString(), list.indexOf("Clemenswerth Palace") < list.indexOf("Noch uebrig"));

        phone.gps(52.5238, 7.3185, null);
        phone.gps(52.6210, 7.2180, null);
        phone.tap("Ja");
        phone.type("Anna");
        phone.type("Berg");
        phone.type("anna@example.org");
        phone.tap("Town");
        phone.type("Meppen");
        phone.tap("I accept the terms of participation.");
        int posts = com.facebook.android.Facebook.posted().size();
        phone.tap("Send");
        assertEquals(1, phone.outsideIntents().size());
        phone.tap("Ja");
        assertEquals(posts + 1, com.facebook.android.Facebook.posted().size());

        phone.gps(52.6920, 7.2925, null);
        phone.gps(53.0920, 7.3900, null);
        phone.tap("Nein");
        phone.tap("Ja"); // not taking part now
        phone.tap("Am Gewinnspiel teilnehmen");
        String form = phone.texts().toString();
        assertTrue(form, form.contains("First name[Anna]") && form.contains("Town[Meppen]") && form.contains("[x] I accept"));
        phone.tap("Send");
        assertEquals(2, phone.outsideIntents().size());
        AppOnPhone.top(phone, ContentCollectorActivity.class);
    }

    /** A goal reached while the main menu shows: the collector screen opens by itself, ready for the raffle. */
    @Test
    public void aGoalReachedInTheMainMenuOpensTheCollector() {
        Phone phone = startTheMenusTour();
        AppOnPhone.backTo(phone, de.mirorix.activities.MainActivity.class);
        phone.gps(52.8469, 7.5326, null);
        phone.gps(52.5238, 7.3185, null);
        phone.gps(52.6210, 7.2180, null);
        AppOnPhone.top(phone, ContentCollectorActivity.class);
        assertTrue(phone.screen(), phone.menuTitles().contains("Am Gewinnspiel teilnehmen"));
    }

    @Test
    public void altitudeCollectorSumsAClimbOverSeveralFixesUpToTheGoal() throws InterruptedException {
        de.mirorix.activities.AppOnPhone.freshProcess();
        Application app = RuntimeEnvironment.getApplication();
        ShadowLocationManager gps = Shadows.shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Intent link = new AltitudeCollectorRoute().createIntent(app, "Gipfelsammler", "menu://altitudeCollector/40");
        AltitudeCollectorActivity screen = Robolectric.buildActivity(AltitudeCollectorActivity.class, link).setup().get();
        Shadows.shadowOf(screen).receiveResult(Shadows.shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK, null);

        // 6 m is GPS noise; down to 108 m, the next rise counts from there: 20 + 22 m
        for (int altitude : new int[] {100, 106, 120, 108, 130}) {
            assertEquals(null, Shadows.shadowOf(screen).getNextStartedActivity()); // goal not reached yet
            climbTo(gps, altitude);
        }
        assertEquals("42 m", ((TextView) screen.findViewById(R.id.overallAltitude)).getText().toString());
        assertEquals("42 m", ((TextView) screen.findViewById(R.id.currentAltitude)).getText().toString());
        Intent raffle = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(SendMailActivity.class.getName(), raffle.getComponent().getClassName());
        assertTrue(raffle.getStringExtra("text_template"), raffle.getStringExtra("text_template").contains(": 42 m"));
    }

    @Test
    public void raffleFormAtTheAltitudeGoalMailsWhatWasTypedAndFillsItInAgain() throws Exception {
        Phone phone = AppOnPhone.boot();
        phone.tap("Tools");
        phone.tap("Höhenmeter sammeln");
        phone.tap("Let's go");
        for (double altitude : new double[] {10, 20, 400, 800, 1100}) {
            phone.gps(52.69, 7.29, altitude);
        }
        AppOnPhone.top(phone, SendMailActivity.class);
        phone.type("Anna");
        phone.type("Berg");
        phone.type("anna@example.org");
        phone.tap("Town");
        phone.type("Meppen");
        phone.tap("I accept the terms of participation.");
        phone.tap("Send");
        Intent mail = Intent.parseUri(phone.outsideIntents().get(phone.outsideIntents().size() - 1), 0);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("First name: Anna") && text.contains("Last name: Berg") && text.contains("Town: Meppen")
                && text.contains("E-mail: anna@example.org"));

        // the next time the form shows what was sent
        phone.tap("Am Gewinnspiel teilnehmen");
        String form = phone.texts().toString();
        assertTrue(form, form.contains("First name[Anna]") && form.contains("Town[Meppen]") && form.contains("[x] I accept"));
    }

    /** The next GPS fix: the tracker takes one per half second of wall clock, the device sends one a second. */
    static void climbTo(ShadowLocationManager gps, double altitude) throws InterruptedException {
        Thread.sleep(510);
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        gps.simulateLocation(AppOnPhone.fix(52.69, 7.29, 5, altitude));
        ShadowLooper.idleMainLooper();
    }

    /** A fix at this place for the location service the collector has bound (it binds anew after each POI). */
    static void at(double lat, double lon) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setAccuracy(5);
        GeoGamingTest.await("tracking", () -> DeviceServices.running(LocalService.class) != null);
        DeviceServices.running(LocalService.class).onLocationUpdate(fix);
    }
}
