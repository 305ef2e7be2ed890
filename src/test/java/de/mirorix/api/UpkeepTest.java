package de.mirorix.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import de.mirorix.activities.AppOnPhone;
import de.mirorix.alpregio.Emsland.R;
import de.mirorix.application.Services;
import de.mirorix.objects.BasketType;
import de.mirorix.platform.PlatformDataCache;
import de.mirorix.routing.RouteTestSupport;
import de.mirorix.objects.TourOrPoi;

import java.io.File;
import java.util.ArrayList;

import device.DeviceContentResolver;
import device.Phone;
import stubserver.ReplacementServer;
import stubserver.TracingHandler;

/**
 * An upgrade migrates the older version's memo list; detail views are traced to the usage server; a newer version
 * on the server is offered once a day; the platform data is read from its cache and refreshed when stale.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceContentResolver.class)
public class UpkeepTest {

    @Test
    public void upgradeMigratesOldMemosAndDetailViewsAreTraced() {
        AppOnPhone.freshProcess();
        ReplacementServer.start();
        Context app = RuntimeEnvironment.getApplication();
        // the phone holds an older version's data: a used install with its memo list "merkzettel"
        Services.getAppPreferences().setVirgin(false);
        ApiCache cache = ApiCache.getInstance(app);
        ArrayList<TourOrPoi> oldMemos = new ArrayList<>(cache.getListOois("1600002"));
        cache.writeTourOrPoiList("merkzettel", oldMemos);

        Phone phone = AppOnPhone.boot();
        // the conversion runs as a background job of the CompatibilityService the app starts
        for (int i = 0; i < 100 && !Services.getSearchPreferences().isLoadedCompatibility(); i++) {
            phone.settle();
            java.util.concurrent.locks.LockSupport.parkNanos(100_000_000L);
        }
        assertTrue(Services.getSearchPreferences().isLoadedCompatibility());
        assertTrue(BasketHelper.getBasketStore(app).isInBasket(oldMemos.get(0), BasketType.MEMOS.getId()));

        // detail views are sent in batches of 15 (or five minutes after the last batch)
        boolean traced = false;
        for (int poi = 1; poi <= 15 && !traced; poi++) {
            openDetails(phone, String.format("16000%02d", 1 + (poi - 1) % 11));
            phone.back();
            for (JsonObject e : TracingHandler.entries()) {
                traced |= e.get("aspect").getAsString().equals("detail") && e.get("ids").toString().contains("1600002");
            }
        }
        assertTrue(TracingHandler.entries().toString(), traced);
    }

    @Test
    public void firstTracingEventOfTheAppsStartReachesTheServer() {
        // the Application was created for this test just now: its update event goes out at once
        String since = java.time.LocalDateTime.now().minusSeconds(3).format(stubserver.Seed.ISO);
        assertTrue(TracingHandler.entries().toString(), RouteTestSupport.waitFor(() -> TracingHandler.entries().stream()
                .anyMatch(e -> e.get("aspect").getAsString().equals("app_updated") && e.get("time").getAsString().compareTo(since) >= 0), 10000));
    }

    @Test
    public void newerVersionOnTheServerIsOfferedOncePerDay() {
        AppOnPhone.freshProcess();
        ReplacementServer.start();
        JsonObject version = ReplacementServer.seed().file("project").getAsJsonObject("version");
        String released = version.get("code").getAsString();
        version.addProperty("code", "99"); // the app is version 1 (AndroidManifest.xml)
        try {
            wifi(); // the check runs on Wi-Fi only
            Phone phone = AppOnPhone.boot();
            assertTrue(phone.screen(), phone.texts().contains(phone.top().getString(R.string.Update_verfügbar)));
            String shown = phone.texts().toString(); // with the change log
            assertTrue(shown, shown.contains("Touren offline speichern und Höhenmeter sammeln.") || shown.contains("Save tours offline and collect altitude metres."));
            phone.tap("Jetzt aktualisieren");
            assertTrue(phone.outsideIntents().toString(), phone.outsideIntents().toString()
                    .contains("market://details?id=" + phone.top().getPackageName()));

            // started again the same day: no second offer
            phone = AppOnPhone.boot();
            assertFalse(phone.screen(), phone.texts().contains(phone.top().getString(R.string.Update_verfügbar)));

            // a day later it is offered again; "don't show again" with "later" ends the checks
            Services.getAppPreferences().setLastUpdateCheckTime(System.currentTimeMillis() - 25 * 3600 * 1000L);
            phone = AppOnPhone.boot();
            assertTrue(phone.screen(), phone.texts().contains(phone.top().getString(R.string.Update_verfügbar)));
            phone.tap("Diesen Hinweis nicht mehr zeigen");
            phone.tap("Spaeter");
            assertFalse(Services.getAppPreferences().isCheckForUpdate());
        } finally {
            version.addProperty("code", released);
        }
    }

    @Test
    public void onWifiTheNextReleaseIsOffered() {
        Phone phone = AppOnPhone.boot(); // on mobile data: no check
        assertFalse(phone.screen(), phone.texts().contains(phone.top().getString(R.string.Update_verfügbar)));
        phone.wifi(true);
        phone.restart();
        assertTrue(phone.screen(), phone.texts().contains(phone.top().getString(R.string.Update_verfügbar)));
        phone.tap("Spaeter");
        assertFalse(phone.texts().contains(phone.top().getString(R.string.Update_verfügbar)));
        assertTrue(Services.getAppPreferences().isCheckForUpdate());
    }

    @Test
    public void platformDataIsReadFromItsCacheAndRefreshedWhenStale() {
        AppOnPhone.freshProcess();
        ReplacementServer.start();
        Context app = RuntimeEnvironment.getApplication();
        JsonObject cycling = ReplacementServer.seed().file("platform").getAsJsonObject("favouredSports")
                .getAsJsonArray("property").get(0).getAsJsonObject();
        JsonObject text = cycling.getAsJsonObject("text");
        try {
            String first = new PlatformDataCache(app).loadFavouredSports().findByTag("cycling").getText();
            File cached = null;
            for (File f : app.getFilesDir().listFiles()) {
                cached = f.getName().startsWith("activitiestree-nonpruned-") ? f : cached;
            }
            assertTrue(cached != null && cached.length() > 0);

            // changed on the server: a second read still gives the cached text
            cycling.add("text", com.google.gson.JsonParser.parseString("{\"de\":\"Radeln\",\"en\":\"Biking\"}"));
            assertEquals(first, new PlatformDataCache(app).loadFavouredSports().findByTag("cycling").getText());

            // two days old, on Wi-Fi (stale after one day): still answered from the file, which is refreshed in the
            // background (the file's time changes when its writing starts, so the refresh must also have finished)
            wifi();
            long twoDaysAgo = System.currentTimeMillis() - 2 * 24 * 3600 * 1000L;
            assertTrue(cached.setLastModified(twoDaysAgo));
            assertEquals(first, new PlatformDataCache(app).loadFavouredSports().findByTag("cycling").getText());
            File file = cached;
            assertTrue(RouteTestSupport.waitFor(
                    () -> file.lastModified() > twoDaysAgo + 1000 && !Phone.backgroundBusy(), 10000));
            String refreshed = new PlatformDataCache(app).loadFavouredSports().findByTag("cycling").getText();
            assertNotEquals(first, refreshed);
            assertTrue(refreshed, refreshed.equals("Radeln") || refreshed.equals("Biking"));
        } finally {
            cycling.add("text", text);
        }
    }

    private static void wifi() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED);
        Shadows.shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        Shadows.shadowOf(cm).setActiveNetworkInfo(wifi);
    }

    private static void openDetails(Phone phone, String poiId) {
        phone.open(phone.top().getString(R.string.uri_scheme) + "://poi/" + poiId);
    }
}
