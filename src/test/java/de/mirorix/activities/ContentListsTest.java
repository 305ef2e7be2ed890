/*
 * Walks the app's content menus and compares each list they open with what the replacement
 * server's seed holds. One test covers top tips, huts, offers, conditions, ski resorts by country
 * and by search, and the snow report. The helpers return to the submenu after each list, so the
 * next tap starts from the same screen.
 */
package de.mirorix.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.google.gson.JsonElement;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.fragments.DetailListFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import device.Phone;
import stubserver.ReplacementServer;

/** Top tips, huts, offers, current conditions, ski resorts (by country and by search) and the snow report. */
@RunWith(RobolectricTestRunner.class)
public class ContentListsTest {

    @Test
    public void topTipsHutsOffersConditionsSkiResortsAndSnowReport() {
        Phone phone = AppOnPhone.boot();
        phone.tap("Entdecken");
        phone.tap("Top-Tipps");
        phone.tap("The best cycle tours");
        phone.tap("Alle Regionen");
        // The tip's ids are compared in any order; the seed's toptips file decides which ones
        // belong to tt-bike.
        assertEquals(new HashSet<>(topTip("tt-bike")), new HashSet<>(shownIds(phone)));
        AppOnPhone.backTo(phone, SubmenuNavigationActivity.class);

        // Each whole-tree list must show exactly the seed's objects of that type in the root
        // category or below it.
        assertEquals(new HashSet<>(AppOnPhone.seedIds("hut", "9200000")), new HashSet<>(wholeTree(phone, "Hütten", "Huts")));
        assertEquals(new HashSet<>(AppOnPhone.seedIds("offer", "9500000")), new HashSet<>(wholeTree(phone, "Angebote", "Offers")));
        // conditions of the last two weeks (the list's default date filter): all three of the seed
        assertEquals(new HashSet<>(AppOnPhone.seedIds("condition", "9400000")),
                new HashSet<>(wholeTree(phone, "Aktuelle Bedingungen", "Current conditions")));
        // This leaves the submenu for the main menu, where Winter is tapped next.
        phone.back();

        phone.tap("Winter");
        phone.tap("Skigebiete");
        phone.tap("Deutschland");
        assertEquals(Arrays.asList("1800001"), shownIds(phone));
        phone.back();
        phone.tap("Suchen");
        phone.search("Windberg");
        // The search for Windberg must find the same single resort that the country list showed.
        assertEquals(Arrays.asList("1800001"), shownIds(phone));
        AppOnPhone.backTo(phone, SubmenuNavigationActivity.class);

        phone.tap("Schneebericht");
        assertEquals(Arrays.asList("1800001"), shownIds(phone));
        // At least one shown text must begin with the snow line the seed gives for the resort.
        assertTrue(phone.texts().toString(), phone.texts().stream().anyMatch(t -> t.startsWith("Berg: 5 cm")));
    }

    /** From a submenu: the menu item, its what/where filter, everything in the tree's root, find. */
    private static List<String> wholeTree(Phone phone, String menuItem, String root) {
        phone.tap(menuItem);
        phone.tap("Kategorie waehlen");
        phone.tap("Alles in " + root);
        AppOnPhone.click(phone, R.id.ww_filter_btn_find);
        // The ids are read before going back, while the list is still on top.
        List<String> ids = shownIds(phone);
        AppOnPhone.backTo(phone, SubmenuNavigationActivity.class);
        return ids;
    }

    private static List<String> topTip(String id) {
        List<String> ids = new ArrayList<>();
        // Every tip whose id matches adds its data array, so two matching tips would both add
        // their ids; with no match the list comes back empty.
        for (JsonElement tip : ReplacementServer.seed().file("toptips").getAsJsonArray("tag")) {
            if (tip.getAsJsonObject().get("id").getAsString().equals(id)) {
                tip.getAsJsonObject().getAsJsonArray("data").forEach(e -> ids.add(e.getAsString()));
            }
        }
        return ids;
    }

    private static List<String> shownIds(Phone phone) {
        // This throws AssertionError, naming what the phone shows, when the top screen is not a
        // DetailListTabActivity.
        DetailListTabActivity list = AppOnPhone.top(phone, DetailListTabActivity.class);
        return AppOnPhone.ids(AppOnPhone.items((DetailListFragment) list.getCurrentFragment()));
    }
}
