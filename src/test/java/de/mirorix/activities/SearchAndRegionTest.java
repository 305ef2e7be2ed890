package de.mirorix.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.location.LocationManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLocationManager;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.fragments.DetailListFragment;
import de.mirorix.objects.Region;

import java.util.Arrays;
import java.util.HashSet;

import device.Phone;

/**
 * The what/where filter's text search, a region found by the region search, and the search in a list; the region
 * chooser's spinners and "my position", and a region's page.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchAndRegionTest {

    @Test
    public void textSearchRegionFilterAndSearchInTheList() {
        Phone phone = AppOnPhone.boot();
        phone.tap("Touren");
        phone.type("Hase");
        AppOnPhone.click(phone, R.id.ww_filter_btn_find);
        assertEquals(new HashSet<>(Arrays.asList("1500002", "1500008")), new HashSet<>(shownIds(phone)));
        phone.back();

        // what: Cycling; where: the region the region search finds for "Hasetal"
        ((EditText) AppOnPhone.top(phone, WWFilterActivity.class).findViewById(R.id.clearable_edittext_input)).setText("");
        phone.tap("Aktivitaet waehlen");
        phone.tap("Cycling");
        phone.tap("Alles in Cycling");
        phone.tap("Region waehlen");
        phone.tap("Suche");
        phone.type("Hasetal");
        phone.enter();
        phone.tap("Hasetal");
        AppOnPhone.click(phone, R.id.ww_filter_btn_find);
        assertEquals(new HashSet<>(Arrays.asList("1500001", "1500002")), new HashSet<>(shownIds(phone)));

        // the list's own search, as the system search dialog hands it over
        phone.tap("Suchen");
        phone.search("Hase");
        assertEquals(Arrays.asList("1500002"), shownIds(phone));
    }

    /** The chooser a top tip opens: the spinners and "my position" each narrow the tip's list; a region's page. */
    @Test
    public void regionChooserSpinnersRegionPageAndMyPosition() {
        Phone phone = AppOnPhone.boot();
        phone.tap("Entdecken");
        phone.tap("Top-Tipps");
        phone.tap("Trips with children");

        phone.tap("Geografisch");
        pick(phone, R.id.spinnerProvinces, "Niedersachsen");
        pick(phone, R.id.spinnerRegions, "Geeste");
        phone.tap("Auswaehlen");
        assertEquals(Arrays.asList("1500004"), shownIds(phone));
        phone.back();

        // the info button of a region: its text and its top tours from the server
        phone.tap("Regionen");
        openRegionPage(phone, "Herzlake");
        RegionDetailsActivity page = AppOnPhone.top(phone, RegionDetailsActivity.class);
        String text = Phone.webText(AppOnPhone.find(page.getWindow().getDecorView(), WebView.class));
        for (String shown : new String[] {"Holiday village in the Hase valley.", "Canoe Trip on the Hase",
            "Herzlake Hase Bathing Spot", "Hase Valley Hay Hotel", "Hase: good water level"}) {
            assertTrue(text, text.contains(shown));
        }
        phone.back();

        // my position: west of the district, in Twist and the bog nature park
        ShadowLocationManager device = Shadows.shadowOf(
                (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
        device.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        phone.tap("Ihr aktueller Standort");
        device.simulateLocation(AppOnPhone.fix(52.65, 6.96, 10f));
        phone.settle();
        assertEquals(Arrays.asList("1500005"), shownIds(phone));
    }

    /** Chooses the entry with this name in one of the chooser's spinners. */
    private static void pick(Phone phone, int spinnerId, String name) {
        Spinner spinner = phone.top().findViewById(spinnerId);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (((Region) spinner.getItemAtPosition(i)).getName().equals(name)) {
                spinner.setSelection(i);
                phone.settle();
                return;
            }
        }
        throw new AssertionError(name + " is not in the spinner");
    }

    /** Taps the info button of the region row with this name. */
    private static void openRegionPage(Phone phone, String name) {
        ListView list = AppOnPhone.find(phone.top().getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < list.getCount(); i++) {
            if (((Region) list.getItemAtPosition(i)).getName().equals(name)) {
                list.setSelection(i);
                phone.settle();
                list.getChildAt(i - list.getFirstVisiblePosition()).findViewById(R.id.ImageButtonItem).performClick();
                phone.settle();
                return;
            }
        }
        throw new AssertionError(name + " is not in the region list");
    }

    private static java.util.List<String> shownIds(Phone phone) {
        DetailListTabActivity list = AppOnPhone.top(phone, DetailListTabActivity.class);
        return AppOnPhone.ids(AppOnPhone.items((DetailListFragment) list.getCurrentFragment()));
    }
}
