/*
 * Robolectric tests that drive the app's four sync adapters against a stub server started once for
 * the class. Each test creates a fresh server account and logs in, then changes data on the phone
 * or on the server. It runs a sync through the platform and checks the other side through the
 * server's JSON API or the phone's stores. The helpers read the logged-in account and the support
 * class's token and user id, so a test may call them only after login.
 */
package de.mirorix.sync;

import static de.mirorix.community.CommunityTestSupport.API;
import static de.mirorix.community.CommunityTestSupport.getJson;
import static de.mirorix.community.CommunityTestSupport.http;
import static de.mirorix.community.CommunityTestSupport.login;
import static de.mirorix.community.CommunityTestSupport.newAccount;
import static de.mirorix.community.CommunityTestSupport.token;
import static de.mirorix.community.CommunityTestSupport.userId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.mirorix.api.BasketEntry;
import de.mirorix.api.BasketHelper;
import de.mirorix.api.DetailedOoiStore;
import de.mirorix.api.TourDataManager;
import de.mirorix.application.AppConfig2;
import de.mirorix.application.Services;
import de.mirorix.community.CommunityPreferences;
import de.mirorix.community.CommunitySplashActivity;
import de.mirorix.objects.BasketType;
import de.mirorix.objects.Comment;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.routing.RouteTestSupport;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubserver.ReplacementServer;

/**
 * The account, the four sync adapters against the server (the phone's sync manager runs them: a requested sync
 * runs the adapter of the authority's sync service), baskets and tours both ways, comments and conditions from the
 * server, the Wi-Fi receiver.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SyncAdapterServerTest {

    /**
     * These authorities must match those the app's sync services are registered under. Otherwise
     * requestSync runs no adapter, isSyncActive stays false, sync() returns at once, and the later
     * checks fail instead.
     */
    static final String BASKETS = "de.mirorix.alpregio.Emsland.basketcontentprovider";
    static final String TOURS = "de.mirorix.alpregio.Emsland.mytourscontentprovider";
    static final String COMMENTS = "de.mirorix.alpregio.Emsland.mycommentscontentprovider";
    static final String CONDITIONS = "de.mirorix.alpregio.Emsland.myconditionscontentprovider";

    @BeforeClass
    public static void startServer() {
        // Runs before any test, so account creation, login and every sync have a server to reach.
        ReplacementServer.start();
    }

    /** Asks the phone for a sync of this authority, as the app does, and waits until it has run. */
    private static void sync(String authority) {
        // The account comes from the community preferences that login fills, so this helper is
        // only usable after a login.
        Account account = Services.getCommunityPreferences().getAccount();
        Bundle extras = new Bundle();
        extras.putLong("sync_start_timestamp", System.currentTimeMillis());
        ContentResolver.requestSync(account, authority, extras);
        // Polls for up to 15000 ms; the authority is the assertion message, so a sync that never
        // ends names its provider.
        assertTrue(authority, RouteTestSupport.waitFor(() -> !ContentResolver.isSyncActive(account, authority), 15000));
    }

    private static JsonObject serverBasket(String title) throws Exception {
        // Scans the user's basket list for the first entry with this title and fetches that basket
        // by id, because items() reads the fetched basket's item array. Returns null when no title
        // matches, which callers assert against.
        for (JsonElement b : getJson(API + "user/" + userId() + "/basket?token=" + token()).getAsJsonArray("basket")) {
            if (b.getAsJsonObject().get("title").getAsString().equals(title)) {
                return getJson(API + "user/" + userId() + "/basket/" + b.getAsJsonObject().get("id").getAsString() + "?token=" + token());
            }
        }
        return null;
    }

    private static Set<String> items(JsonObject basket) {
        Set<String> ids = new HashSet<>();
        // A set makes the comparison ignore order and duplicates: a basket holding only 1500002
        // gives {"1500002"}.
        for (JsonElement i : basket.getAsJsonArray("item")) {
            ids.add(i.getAsJsonObject().get("id").getAsString());
        }
        return ids;
    }

    private static String put(String path, String json) throws Exception {
        // Element 2 of the http result is the response body; its id is the id the server gave the
        // new object, which later assertions look for on the phone.
        return JsonParser.parseString(http("PUT", API + path, json)[2]).getAsJsonObject().get("id").getAsString();
    }

    @Test
    public void basketsToursCommentsAndConditionsSyncWithTheServer() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // A nanoTime-based address gives every run a new user, so server lookups by title see only
        // this run's baskets.
        String email = "sync" + System.nanoTime() + "@example.org";
        newAccount(email, "Emsauen-2025", "Tjark");
        // login needs a running activity as host.
        Activity host = Robolectric.buildActivity(CommunitySplashActivity.class).setup().get();
        login(host, email, "Emsauen-2025");

        // the login enabled sync: the account is there; without Wi-Fi (and no mobile sync allowed) the four syncs wait
        // as pending
        Account account = Services.getCommunityPreferences().getAccount();
        // Exactly one account of the app's account type must exist after login; a second login
        // leaving a duplicate would fail here.
        assertEquals(1, AccountManager.get(ctx).getAccountsByType(AppConfig2.getSessionProvider().getAccountType()).length);
        for (String authority : new String[] {BASKETS, TOURS, COMMENTS, CONDITIONS}) {
            assertTrue(authority, Services.getCommunityPreferences().hasPendingSync(authority));
        }

        // a basket made on the phone reaches the server
        de.mirorix.api.BasketStore baskets = new de.mirorix.api.BasketStore(ctx);
        BasketEntry weekend = baskets.createBasket("Wochenendtouren");
        assertTrue(baskets.addToBasket(weekend.getBasketId(), Collections.singleton("1500002")));
        // Uploads the phone-side basket; the server must then hold it with exactly the one item.
        sync(BASKETS);
        JsonObject onServer = serverBasket("Wochenendtouren");
        assertNotNull("basket on the server", onServer);
        assertEquals(Collections.singleton("1500002"), items(onServer));

        // changed on the server (an item added, a new basket): reaches the phone
        String webId = onServer.get("id").getAsString();
        // Two server-side changes of different kinds: an item added to the uploaded basket, and a
        // new basket created by POST. The next sync must bring both down.
        http("PUT", API + "user/" + userId() + "/basket/" + webId + "/add/1600001?token=" + token(), "{}");
        http("POST", API + "user/" + userId() + "/basket?token=" + token(), "{\"title\":\"Vom Web\",\"item\":[{\"id\":\"1500001\"}]}");
        sync(BASKETS);
        TourDataManager data = TourDataManager.getInstance(ctx);
        BasketEntry fromWeb = null;
        // If several baskets share the title, the last one listed is kept.
        for (BasketEntry e : baskets.getAllBaskets()) {
            if ("Vom Web".equals(e.getDisplayName())) {
                fromWeb = e;
            }
        }
        assertNotNull("basket from the server", fromWeb);
        assertTrue(data.getFavoriteIds(fromWeb.getBasketId()).contains("1500001"));
        // The existing phone basket must have gained the item added on the server, showing that
        // the download merges into it rather than only adding new baskets.
        assertTrue(data.getFavoriteIds(weekend.getBasketId()).contains("1600001"));

        // an own tour, a comment and a condition made on the web reach the phone's lists
        String tourId = put("tour?token=" + token() + "&lang=de&project=emsland&edit=true",
                "{\"title\":\"Hasetal-Runde\",\"category\":{\"id\":\"8982002\"},"
                        + "\"geoJson\":{\"type\":\"LineString\",\"coordinates\":[[7.5,52.6],[7.52,52.61]]}}");
        put("user/" + userId() + "/community/1500001/comment?token=" + token(),
                "{\"description\":\"Schöne Strecke an der Ems.\",\"assessment\":5}");
        String conditionId = put("condition?token=" + token() + "&lang=de",
                "{\"title\":\"Fähre Lathen fährt wieder\",\"geometry\":\"7.29,52.87\"}");
        sync(TOURS);
        sync(COMMENTS);
        sync(CONDITIONS);
        assertTrue(data.getFavoriteIds(BasketType.MYTOURS.getId()).contains(tourId));
        assertTrue(data.getFavoriteIds(BasketType.MYCONDITIONS.getId()).contains(conditionId));
        boolean commentHere = false;
        for (Comment c : data.getComments(false)) {
            // |= keeps the flag true once any synced comment has the expected text.
            commentHere |= c.getDescription().equals("Schöne Strecke an der Ems.");
        }
        assertTrue("comment synced", commentHere);
        // "last synchronised" is the end of the latest of the four syncs, here the conditions'
        CommunityPreferences prefs = Services.getCommunityPreferences();
        assertEquals(prefs.getSyncRange(CONDITIONS)[1], prefs.latestSyncEndOf(Arrays.asList(BASKETS, TOURS, COMMENTS, CONDITIONS)));

        // a tour planned on the phone is uploaded; renamed on the server, the new title comes back to the phone
        DetailedTourOrPoi planned = new DetailedTourOrPoi();
        // A local, non-server id. After upload the tour shows up under a new id, so it is found as
        // the one id added between before and after.
        planned.setId("x" + System.nanoTime());
        planned.setTitle("Abendrunde am Kanal");
        planned.setGeoJson("{\"type\":\"LineString\",\"coordinates\":[[7.30,52.70],[7.31,52.71]]}");
        BasketHelper.getBasketStore(ctx).addPoiToBasket(planned, BasketType.MYROUTES);
        Set<String> before = data.getFavoriteIds(BasketType.MYTOURS.getId());
        sync(TOURS);
        Set<String> added = data.getFavoriteIds(BasketType.MYTOURS.getId());
        added.removeAll(before);
        // Exactly one new id proves the planned tour was uploaded once and stored back under its
        // server id.
        assertEquals(1, added.size());
        String uploaded = added.iterator().next();
        JsonObject onServerTour = getJson(API + "tour/" + uploaded + "?token=" + token() + "&lang=de&project=emsland&edit=true");
        assertEquals("Abendrunde am Kanal", onServerTour.get("title").getAsString());
        // Keeps the rename more than a second after the upload.
        Thread.sleep(1100);
        http("POST", API + "tour/" + uploaded + "?token=" + token() + "&lang=de&project=emsland&edit=true",
                "{\"title\":\"Abendrunde am Dortmund-Ems-Kanal\"}");
        sync(TOURS);
        // Reads the phone's stored copy, which must now carry the title renamed on the server.
        DetailedTourOrPoi local = DetailedOoiStore.loadDetailedCurrent(uploaded);
        assertEquals("Abendrunde am Dortmund-Ems-Kanal", local.getTitle());

        // Wi-Fi comes up with a sync pending: all providers are asked to sync (the local basket changes above have
        // marked the basket sync pending through the provider's observer meanwhile)
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        java.util.Map<String, Integer> requested = new java.util.HashMap<>();
        for (String authority : new String[] {BASKETS, TOURS, COMMENTS, CONDITIONS}) {
            // Baseline request count per authority; passing true creates a status entry when none
            // exists, so the lookup after the broadcast finds one.
            requested.put(authority, ShadowContentResolver.getStatus(account, authority, true).syncRequests);
        }
        // Ensures a pending sync exists whatever the observer did, so the receiver has a reason to
        // request syncs.
        Services.getCommunityPreferences().setHasPendingSync(BASKETS, true);
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // Both the Wi-Fi slot and the active network are set, so the receiver sees a connected
        // Wi-Fi network whichever one it queries.
        Shadows.shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        Shadows.shadowOf(cm).setActiveNetworkInfo(wifi);
        // The connectivity broadcast is queued; the following idle delivers it to the receiver on
        // the main looper.
        ctx.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        for (String authority : new String[] {BASKETS, TOURS, COMMENTS, CONDITIONS}) {
            // Each of the four counts must have grown, not only the basket one that was marked
            // pending.
            assertTrue(authority, ShadowContentResolver.getStatus(account, authority).syncRequests > requested.get(authority));
        }
        // Waits up to 15000 ms until the syncs started by the broadcast finish, so none is still
        // running against the server when the test ends.
        assertTrue(RouteTestSupport.waitFor(() -> ContentResolver.getCurrentSyncs().isEmpty(), 15000));
    }

    @Test
    public void aPendingSyncRunsWhenThePhoneJoinsWifi() throws Exception {
        String email = "wlan" + System.nanoTime() + "@example.org";
        newAccount(email, "Emsauen-2025", "Tjark");
        device.Phone phone = de.mirorix.activities.AppOnPhone.boot();
        // Restarts the app process, so only adapters started in this test can run.
        phone.restart(); // a new app process: no sync adapter an earlier test's sync services kept
        login(phone.top(), email, "Emsauen-2025");
        de.mirorix.api.BasketStore baskets = new de.mirorix.api.BasketStore(RuntimeEnvironment.getApplication());
        assertTrue(baskets.addToBasket(baskets.createBasket("Fürs WLAN").getBasketId(), Collections.singleton("1500001")));
        // The basket change must first mark the basket sync pending (up to 5000 ms). Without Wi-Fi
        // nothing uploads yet, so only joining Wi-Fi can explain the basket appearing on the
        // server.
        assertTrue(RouteTestSupport.waitFor(() -> Services.getCommunityPreferences().hasPendingSync(BASKETS), 5000));

        phone.wifi(true);
        // Polls the server for up to 20000 ms; a failed request counts as not uploaded yet instead
        // of ending the wait.
        assertTrue(RouteTestSupport.waitFor(() -> {
            try {
                return serverBasket("Fürs WLAN") != null;
            } catch (Exception e) {
                return false;
            }
        }, 20000));
    }
}
