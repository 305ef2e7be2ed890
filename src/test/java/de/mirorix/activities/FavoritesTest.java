package de.mirorix.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.api.BasketHelper;
import de.mirorix.api.FavoriteManager;
import de.mirorix.fragments.DetailListFragment;
import de.mirorix.api.BasketEntry;
import de.mirorix.application.Services;
import de.mirorix.community.CommunityTestSupport;
import de.mirorix.objects.BasketType;
import de.mirorix.routing.RouteTestSupport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import device.DeviceContentResolver;
import device.Phone;

/**
 * A tour added to the memo list from its details, shown in that basket; a new basket created; in edit mode a
 * basket renamed and one deleted, a tour removed from a basket, and the server keeping the baskets as synchronised.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceContentResolver.class)
public class FavoritesTest {

    @Test
    public void addFromDetailsShowInBasketCreateBasket() {
        Phone phone = AppOnPhone.boot();
        phone.open(phone.top().getString(R.string.uri_scheme) + "://tour/1500001");
        DetailsTabActivity details = AppOnPhone.top(phone, DetailsTabActivity.class);
        phone.tap("Mehr");
        phone.tap("Zum Merkzettel hinzufuegen");
        FavoriteManager baskets = BasketHelper.getBasketStore(details);
        assertTrue(baskets.isInBasket(details.getDetails(), BasketType.MEMOS.getId()));
        phone.back();

        phone.tap("Favoriten");
        phone.tap("Favoriten");
        phone.tap("Merkzettel");
        DetailListTabActivity memos = AppOnPhone.top(phone, DetailListTabActivity.class);
        // the memo list in sections: the "Touren" header, then the tour
        List<String> shown = AppOnPhone.ids(AppOnPhone.items((DetailListFragment) memos.getCurrentFragment()));
        assertEquals(shown.indexOf("Touren") + 1, shown.indexOf("1500001"));
        phone.back();

        phone.tap("Neu");
        phone.type("Radtouren");
        phone.tap("Erstellen");
        assertTrue(titles(baskets).contains("Radtouren"));
        assertTrue(phone.texts().contains("Radtouren"));
    }

    @Test
    public void renameDeleteAndRemoveItemReachTheServerBySync() throws Exception {
        Phone phone = AppOnPhone.boot();
        String email = "baskets" + System.nanoTime() + "@example.org";
        CommunityTestSupport.newAccount(email, "Emsauen-2025", "Hilke");
        CommunityTestSupport.login(phone.top(), email, "Emsauen-2025");
        // two lists made on the phone and synchronised once
        FavoriteManager baskets = BasketHelper.getBasketStore(phone.top());
        String bikeId = baskets.getBasket("Radtouren").getBasketId();
        new de.mirorix.api.BasketStore(phone.top()).addToBasket(bikeId, new HashSet<>(Arrays.asList("1500001", "1500002")));
        baskets.getBasket("Altes");
        syncBaskets(phone);
        assertEquals(new HashSet<>(Arrays.asList("1500001", "1500002")), serverBaskets().get("Radtouren"));
        assertTrue(serverBaskets().containsKey("Altes"));

        phone.tap("Favoriten");
        phone.tap("Favoriten");
        assertTrue(!rowButton(phone, "Radtouren", R.id.navigation_list_item_edit).isShown());
        phone.tap("Bearbeiten");
        // edit mode: the lists a user made show rename and delete, the app's own lists do not
        assertTrue(rowButton(phone, "Radtouren", R.id.navigation_list_item_edit).isShown());
        assertTrue(!rowButton(phone, "Zuletzt angesehen", R.id.navigation_list_item_delete).isShown());
        phone.tap("Radtouren > Bearbeiten");
        EditText title = AppOnPhone.find(phone.windows().get(phone.windows().size() - 1), EditText.class);
        assertEquals("Radtouren", title.getText().toString());
        title.setText("Radrunden");
        phone.tap("Umbenennen");
        phone.tap("Altes > Loeschen");
        phone.tap("Loeschen");
        assertTrue(row(phone, "Radrunden") != null && row(phone, "Radtouren") == null && row(phone, "Altes") == null);
        assertEquals(Arrays.asList("Radrunden"), titles(baskets).subList(titles(baskets).size() - 1, titles(baskets).size()));
        // edit mode ended by the back key
        phone.back();
        assertTrue(!rowButton(phone, "Radrunden", R.id.navigation_list_item_edit).isShown());

        // a tour removed from the renamed list
        row(phone, "Radrunden").performClick();
        phone.settle();
        DetailListTabActivity list = AppOnPhone.top(phone, DetailListTabActivity.class);
        phone.tap("Bearbeiten");
        phone.tap("Hase Valley Route");
        phone.tap("Entfernen");
        phone.tap("Ja");
        assertEquals(Arrays.asList("Touren", "1500001"), AppOnPhone.ids(AppOnPhone.items((DetailListFragment) list.getCurrentFragment())));
        AppOnPhone.backTo(phone, FavoritesBasketsActivity.class);

        // synchronised: the server keeps the renamed list without the tour, the deleted one is gone
        phone.tap("Synchronisieren");
        phone.tap("Ja"); // over mobile data
        assertTrue(org.robolectric.shadows.ShadowContentResolver.getStatus(Services.getCommunityPreferences().getAccount(),
                "de.mirorix.alpregio.Emsland.basketcontentprovider").syncRequests > 0); // the phone's sync manager ran it
        Map<String, Set<String>> onServer = serverBaskets();
        assertEquals(Collections.singletonMap("Radrunden", Collections.singleton("1500001")), onServer);
    }

    /** A basket sync as the app asks for one; the phone's sync manager runs the adapter of BasketSyncService. */
    private static void syncBaskets(Phone phone) {
        Bundle extras = new Bundle();
        extras.putLong("sync_start_timestamp", System.currentTimeMillis());
        ContentResolver.requestSync(Services.getCommunityPreferences().getAccount(), "de.mirorix.alpregio.Emsland.basketcontentprovider", extras);
        phone.settle();
    }

    /** The user's baskets on the server: title -> item ids. */
    private static Map<String, Set<String>> serverBaskets() throws Exception {
        String base = CommunityTestSupport.API + "user/" + CommunityTestSupport.userId() + "/basket";
        Map<String, Set<String>> out = new HashMap<>();
        for (JsonElement b : CommunityTestSupport.getJson(base + "?token=" + CommunityTestSupport.token()).getAsJsonArray("basket")) {
            JsonObject full = CommunityTestSupport.getJson(base + "/" + b.getAsJsonObject().get("id").getAsString()
                    + "?token=" + CommunityTestSupport.token());
            Set<String> ids = new HashSet<>();
            if (full.has("item")) {
                for (JsonElement i : full.getAsJsonArray("item")) {
                    ids.add(i.getAsJsonObject().get("id").getAsString());
                }
            }
            out.put(full.get("title").getAsString(), ids);
        }
        return out;
    }

    /** The view with this id in the list row that shows the title. */
    private static View rowButton(Phone phone, String title, int id) {
        View row = row(phone, title);
        if (row == null) {
            throw new AssertionError("no row " + title + " on " + phone.screen());
        }
        return row.findViewById(id);
    }

    /** The list row that shows the title (the list scrolled to it), or null. */
    private static View row(Phone phone, String title) {
        android.support.v7.widget.RecyclerView list = AppOnPhone.find(phone.top().getWindow().getDecorView(),
                android.support.v7.widget.RecyclerView.class);
        for (int p = 0; p < list.getAdapter().getItemCount(); p++) {
            list.scrollToPosition(p);
            phone.settle();
            for (View v : RouteTestSupport.views(list)) {
                if (v instanceof TextView && title.equals(((TextView) v).getText().toString())) {
                    return (View) v.getParent();
                }
            }
        }
        return null;
    }

    private static List<String> titles(FavoriteManager baskets) {
        List<String> titles = new ArrayList<>();
        for (BasketEntry b : baskets.getAllBaskets()) {
            titles.add(b.getDisplayName());
        }
        return titles;
    }
}
