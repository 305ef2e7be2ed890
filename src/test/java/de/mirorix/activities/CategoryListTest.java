package de.mirorix.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.widget.SwipeRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.fragments.DetailListFragment;
import de.mirorix.navigation.NavigationRouter;
import de.mirorix.objects.TourOrPoi;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

import device.Phone;
import stubserver.ReplacementServer;

/** Main menu -> what/where filter -> category chooser -> the category's tours from the server, per sort tab. */
@RunWith(RobolectricTestRunner.class)
public class CategoryListTest {

    @Test
    public void categoryToursSortedPerTabRefreshedAndUpdated() throws Exception {
        Phone phone = AppOnPhone.boot();
        phone.tap("Touren");
        phone.tap("Aktivitaet waehlen");
        AppOnPhone.top(phone, CategoryChooserActivity.class);
        phone.tap("Cycling");
        phone.tap("Alles in Cycling");
        AppOnPhone.click(phone, R.id.ww_filter_btn_find);
        DetailListTabActivity list = AppOnPhone.top(phone, DetailListTabActivity.class);

        // These are the seed ids of every tour in category 8982000 or below it; the list must show
        // the same set, in whatever order.
        List<String> expected = AppOnPhone.seedIds("tour", "8982000");
        List<TourOrPoi> shown = AppOnPhone.items((DetailListFragment) list.getCurrentFragment());
        assertEquals(new HashSet<>(expected), new HashSet<>(AppOnPhone.ids(shown)));
        List<TourOrPoi> byTitle = new ArrayList<>(shown);
        byTitle.sort(Comparator.comparing(TourOrPoi::getTitle));
        // The default tab must be sorted by title; List.sort is stable, so titles that tie keep
        // their shown order and cannot fail this check.
        assertEquals(AppOnPhone.ids(byTitle), AppOnPhone.ids(shown));

        phone.tap("Strecke");
        // After the switch to the Strecke tab, the order must be ascending by each seed object's
        // length field.
        expected.sort(Comparator.comparingDouble(id -> ReplacementServer.seed().object(id).get("length").getAsDouble()));
        assertEquals(expected, AppOnPhone.ids(AppOnPhone.items((DetailListFragment) list.getCurrentFragment())));

        // a swipe starts the category update; the phone runs it: it stores the ids and ends the refresh
        SwipeRefreshLayout refresh = list.getCurrentFragment().getView().findViewById(R.id.swipe_refresh_layout);
        // Once the pull's update has run, the stored id file must exist, refreshing must be
        // enabled again and the list must keep its length order.
        phone.pull();
        assertTrue(new File(list.getFilesDir(), "oids-en-8982001").exists());
        assertTrue(refresh.isEnabled());
        assertEquals(expected, AppOnPhone.ids(AppOnPhone.items((DetailListFragment) list.getCurrentFragment())));
    }

    /** A top-tips link with an empty prefix filter opens the category chooser unfiltered. */
    @Test
    public void emptyPrefixFilterOpensTheChooser() {
        Phone phone = AppOnPhone.boot();
        // The prefix in this link is empty, and the link must still land on the category chooser.
        phone.start(NavigationRouter.intentForUri(RuntimeEnvironment.getApplication(), "menu://toptips[prefix=]", "Tipps"));
        AppOnPhone.top(phone, CategoryChooserActivity.class);
    }

    /** A release build reads its category and region trees from its bundled data (the server serves neither). */
    @Test
    public void releaseBuildTakesCategoryAndRegionTreesFromBundledData() {
        // A one-element array lets the handler lambda read a flag that the finally block changes
        // later.
        final boolean[] refusing = {true};
        ReplacementServer.addHandler(call -> {
            // Only tree requests get a 503, and only while refusing; for any other call this
            // handler returns false.
            if (refusing[0] && (call.path().contains("/region/tree") || call.path().contains("/category/tree"))) {
                call.error(503, "no trees in this test");
                return true;
            }
            return false;
        });
        try {
            // Passing false clears FLAG_DEBUGGABLE, so the Hasetal region must be found without
            // the server's trees.
            Phone phone = AppOnPhone.boot(false);
            phone.tap("Touren");
            phone.tap("Aktivitaet waehlen");
            phone.tap("Cycling");
            phone.tap("Alles in Cycling");
            phone.tap("Region waehlen");
            phone.tap("Suche");
            phone.type("Hasetal");
            phone.enter();
            phone.tap("Hasetal");
            AppOnPhone.click(phone, R.id.ww_filter_btn_find);
            DetailListTabActivity list = AppOnPhone.top(phone, DetailListTabActivity.class);
            assertEquals(new HashSet<>(Arrays.asList("1500001", "1500002")),
                    new HashSet<>(AppOnPhone.ids(AppOnPhone.items((DetailListFragment) list.getCurrentFragment()))));
        } finally {
            // Turning the refusal off makes the handler stop answering tree requests once this
            // test is done.
            refusing[0] = false;
        }
    }
}
