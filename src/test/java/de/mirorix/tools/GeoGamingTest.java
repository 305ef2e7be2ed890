/*
 * Drives a geo game from start to finish under Robolectric, against a replacement server started
 * once for the class. The game list loads, and tapping the game opens its related tour. The tour's
 * startgeogame link starts the game, and simulated GPS fixes reach the first station. Quiz answers
 * move the game on, the notification's stop action pauses it and the link resumes it, and the last
 * right answer leads to the contest and mail form. Progress is read from the GeoGamePreferences of
 * game 2100001 and from notification 34121. The helpers await, walkTo, clickPositive and next idle
 * the main looper, so posted work and started activities are visible before each check.
 */
package de.mirorix.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import de.mirorix.activities.AppOnPhone;
import de.mirorix.activities.DetailsTabActivity;
import de.mirorix.alpregio.Emsland.R;
import de.mirorix.application.GeoGamePreferences;
import de.mirorix.application.Services;
import de.mirorix.location.LocalService;
import de.mirorix.navigation.UrlActionHandler;
import de.mirorix.objects.GeoGame;
import de.mirorix.objects.Ooi;
import de.mirorix.objects.TourOrPoi;

import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import device.DeviceServices;
import stubserver.ReplacementServer;

/** The game list from the server, a game started from its tour, a station reached, the quiz, the finish. */
@RunWith(RobolectricTestRunner.class)
public class GeoGamingTest {

    /**
     * Runs once before the test, so the replacement server is there to serve the game list, the
     * tour and the station data that the test looks up by id.
     */
    @BeforeClass
    public static void startServer() {
        ReplacementServer.start();
    }

    /**
     * Checks the condition up to 600 times, idling the main looper before each check and sleeping
     * 20 ms between checks. That gives background work about 12 s of wall time. It fails with the
     * given label if the condition never holds. Idling comes first so that posted callbacks have
     * run before the condition is read.
     */
    static void await(String what, BooleanSupplier condition) {
        for (int i = 0; i < 600; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt is rethrown unchecked, so callers need no throws clause.
                throw new RuntimeException(e);
            }
        }
        // Reached only when all 600 checks returned false.
        fail("timed out: " + what);
    }

    @Test
    public void listStartStationQuizAndFinish() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // a fresh start of the app: its singletons belong to this test's application
        for (Class<?> single : new Class<?>[] {de.mirorix.location.LocationTracker.class, de.mirorix.api.ApiCache.class,
                de.mirorix.api.TourDataManager.class}) {
            // Nulling the static field named instance makes each listed class create its object
            // again against this application. Without it, an object left by an earlier test in the
            // same JVM would keep that test's context.
            org.robolectric.util.ReflectionHelpers.setStaticField(single, "instance", null);
        }
        // Location permissions are granted before any screen starts, so the location requests the
        // screens make are permitted.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // the list
        GeoGamingActivity list = Robolectric.buildActivity(GeoGamingActivity.class).setup().get();
        // The list fills asynchronously from the server, and exactly two items are expected before
        // they are searched.
        await("game list", () -> list.getObjectContainer().size() == 2);
        GeoGame game = null;
        // Scans every item and keeps the one with id 2100001. That item must be a GeoGame, or the
        // cast throws.
        for (TourOrPoi item : list.getObjectContainer()) {
            if (item.getId().equals("2100001")) {
                game = (GeoGame) item;
            }
        }
        assertNotNull(game);
        // The game's related tour id is the one the tap below must open.
        assertEquals("1500003", game.getRelatedTourId());

        // tapping the game opens its tour; the tour page's quiz link starts the game
        GameNavigation.openGame(list, game);
        // openGame starts the tour's details screen, and the started intent carries the tour as
        // the Ooi extra named ooi.
        Intent tourIntent = Shadows.shadowOf(list).getNextStartedActivity();
        assertEquals("1500003", ((Ooi) tourIntent.getExtras().get("ooi")).getId());
        DetailsTabActivity tour = Robolectric.buildActivity(DetailsTabActivity.class, tourIntent).setup().get();
        // The startgeogame link on the tour screen starts another details screen flagged with
        // start_game. The game state is only awaited after that screen has been built.
        UrlActionHandler.handleUrl(tour, "startgeogame://2100001");
        Intent startIntent = Shadows.shadowOf(tour).getNextStartedActivity();
        assertTrue(startIntent.getBooleanExtra("start_game", false));
        Robolectric.buildActivity(DetailsTabActivity.class, startIntent).setup().get();
        // The preferences of game 2100001 hold the progress that every later check reads: current
        // station, started, reached, answered quizzes, paused and done.
        GeoGamePreferences state = Services.getGeoGamePreferences("2100001");
        await("first station", () -> "1600001".equals(state.getCurrentStationId()) && state.isStationStarted());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification 34121 must exist once the first station has started. The later checks read
        // its actions and its removal.
        assertNotNull(Shadows.shadowOf(nm).getNotification(34121));

        // walking to the palace unlocks the station and opens its quiz page
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // walkTo repeats fixes at these coordinates until the state reports the current station as
        // reached.
        walkTo(lm, 52.8470, 7.5327, state::isCurrentStationReached);
        Notification reached = Shadows.shadowOf(nm).getNotification(34121);
        // Tapping the reached notification carries OPEN_STATION, and its first action carries
        // STOP, both in the notification_action extra.
        assertEquals("OPEN_STATION", Shadows.shadowOf(reached.contentIntent).getSavedIntent().getStringExtra("notification_action"));
        assertEquals("STOP", Shadows.shadowOf(reached.actions[0].actionIntent).getSavedIntent().getStringExtra("notification_action"));
        // Skips other started activities until it finds the one whose ooi extra is station
        // 1600001.
        Intent stationIntent = next(app, i -> i.getExtras() != null && i.getExtras().get("ooi") instanceof Ooi
                && "1600001".equals(((Ooi) i.getExtras().get("ooi")).getId()));
        DetailsTabActivity station = Robolectric.buildActivity(DetailsTabActivity.class, stationIntent).setup().get();

        // a wrong answer keeps the station, the right one unlocks the next
        UrlActionHandler.handleUrl(station, "geogamewronganswer://2100001");
        // After the wrong-answer link the station is still reached, so the quiz can be tried
        // again.
        assertTrue(state.isCurrentStationReached());
        // The correct-answer link with laststation=false records the quiz of 1600001 as answered
        // and shows the dialog titled R.string.Richtig_.
        UrlActionHandler.handleUrl(station, "geogamecorrectanswer://2100001?laststation=false&choice=8&solution=x");
        assertTrue(state.isQuizAnswered("1600001"));
        // Confirming that dialog starts a details screen with start_game again. Building that
        // screen moves the game on to station 1700002.
        clickPositive(R.string.Richtig_);
        Intent again = next(app, i -> i.getBooleanExtra("start_game", false));
        Robolectric.buildActivity(DetailsTabActivity.class, again).setup();
        await("second station", () -> "1700002".equals(state.getCurrentStationId()) && state.isStationStarted());

        // the notification's stop action pauses the game; the tour page's link goes on with it
        Notification n = Shadows.shadowOf(nm).getNotification(34121);
        // Sending the first action's pending intent plays the STOP action checked earlier. The
        // idle lets its receiver run before the paused flag and the removed notification are
        // checked.
        n.actions[0].actionIntent.send();
        ShadowLooper.idleMainLooper();
        assertTrue(state.isGamePaused());
        assertNull(Shadows.shadowOf(nm).getNotification(34121));
        // The same link on the tour screen, which is still built, resumes the game. The
        // notification comes back once the second station has started again.
        UrlActionHandler.handleUrl(tour, "startgeogame://2100001");
        Robolectric.buildActivity(DetailsTabActivity.class, next(app, i -> i.getBooleanExtra("start_game", false))).setup();
        await("second station again", () -> Shadows.shadowOf(nm).getNotification(34121) != null);

        // the last station: the right answer finishes the quiz and leads to the raffle form
        Location hut = new Location(LocationManager.GPS_PROVIDER);
        hut.setLatitude(52.8550);
        hut.setLongitude(7.5400);
        hut.setAccuracy(5);
        LocalService local = DeviceServices.running(LocalService.class); // the phone's one location service
        // onLocationUpdate is called again on every check, so the service gets the fix after each
        // looper idle until the state changes.
        await("second station reached", () -> {
            local.onLocationUpdate(hut);
            return state.isCurrentStationReached();
        });
        Intent last = next(app, i -> i.getExtras() != null && i.getExtras().get("ooi") instanceof Ooi
                && "1700002".equals(((Ooi) i.getExtras().get("ooi")).getId()));
        DetailsTabActivity lastStation = Robolectric.buildActivity(DetailsTabActivity.class, last).setup().get();
        // laststation=true with the right choice marks the whole quiz as done instead of moving to
        // another station.
        UrlActionHandler.handleUrl(lastStation, "geogamecorrectanswer://2100001?laststation=true&choice=Clemens%20August&solution=x");
        assertTrue(state.isQuizDone());
        clickPositive(R.string.Richtig_);
        // Building the show_contest screen starts SendMailActivity, which is expected to be given
        // the geogame_sendmail.html asset path.
        Robolectric.buildActivity(DetailsTabActivity.class, next(app, i -> i.hasExtra("show_contest"))).setup();
        Intent mail = next(app, i -> i.getComponent() != null && i.getComponent().getClassName().equals(SendMailActivity.class.getName()));
        assertTrue(mail.getStringExtra("assetPath").endsWith("geogame_sendmail.html"));
    }

    /** the GPS reports the position every few seconds until the condition holds */
    static void walkTo(LocationManager lm, double lat, double lon, BooleanSupplier condition) {
        // Sends at most 100 fixes. Each one advances the shadow clock 5 s so that fixes carry
        // increasing times, simulates a 5 m fix and lets the looper deliver it, and the 50 ms
        // sleep gives background threads time. If the condition still fails, the final await
        // checks it for up to 600 more rounds and fails with the coordinates.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(5));
            Shadows.shadowOf(lm).simulateLocation(AppOnPhone.fix(lat, lon, 5));
            // An await whose condition is always true just idles the main looper once.
            await("fix", () -> true);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        await("reached " + lat + "," + lon, condition);
    }

    /** taps the positive button of the showing dialog with that title */
    static void clickPositive(int title) {
        // Idles first so that a dialog posted by the previous step is already shown.
        ShadowLooper.idleMainLooper();
        String text = RuntimeEnvironment.getApplication().getString(title);
        java.util.List<android.app.Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Searches from the newest shown dialog backwards, so the most recent dialog that is still
        // showing wins. The title is matched against the app's own alert_dialog_title view.
        for (int k = dialogs.size() - 1; k >= 0; k--) {
            android.app.Dialog d = dialogs.get(k);
            android.widget.TextView t = d.findViewById(R.id.alert_dialog_title);
            if (d.isShowing() && t != null && text.contentEquals(t.getText())) {
                d.findViewById(R.id.alert_dialog_btn_positive).performClick();
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // Fails with the expected title when no showing dialog has it.
        fail("no dialog " + text);
    }

    /** the next started activity matching, skipping others */
    static Intent next(Application app, Predicate<Intent> match) {
        // Idles so that pending startActivity calls are recorded.
        ShadowLooper.idleMainLooper();
        Intent i;
        String seen = "";
        // Each call removes one started intent from the application's queue, so intents that don't
        // match are consumed and gone for later calls. Their descriptions are collected for the
        // failure message.
        while ((i = Shadows.shadowOf(app).getNextStartedActivity()) != null) {
            if (match.test(i)) {
                return i;
            }
            seen += i + " " + i.getExtras() + "; ";
        }
        fail("no such activity started, saw " + seen);
        // fail throws, so this return only satisfies the return type.
        return null;
    }
}
