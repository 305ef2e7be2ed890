package de.mirorix.activities;

import static org.junit.Assert.assertEquals;

import android.app.SearchManager;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.fragments.DetailListFragment;

import java.util.Arrays;
import java.util.HashSet;

import device.Phone;

/** J06: the what/where filter's text search, a region found by the region search, and the search in a list. */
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
        submit(phone);
        phone.tap("Hasetal");
        AppOnPhone.click(phone, R.id.ww_filter_btn_find);
        assertEquals(new HashSet<>(Arrays.asList("1500001", "1500002")), new HashSet<>(shownIds(phone)));

        // the list's own search, as the system search dialog hands it over
        phone.tap("Suchen");
        RuntimeEnvironment.getApplication().startActivity(new Intent(Intent.ACTION_SEARCH)
                .setClass(RuntimeEnvironment.getApplication(), DetailListTabActivity.class)
                .putExtra(SearchManager.QUERY, "Hase").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        phone.settle();
        assertEquals(Arrays.asList("1500002"), shownIds(phone));
    }

    private static java.util.List<String> shownIds(Phone phone) {
        DetailListTabActivity list = AppOnPhone.top(phone, DetailListTabActivity.class);
        return AppOnPhone.ids(AppOnPhone.items((DetailListFragment) list.getCurrentFragment()));
    }

    /** The keyboard's search key on the focused field. */
    private static void submit(Phone phone) {
        View focused = phone.top().getWindow().getDecorView().findFocus();
        ((EditText) focused).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        phone.settle();
    }
}
