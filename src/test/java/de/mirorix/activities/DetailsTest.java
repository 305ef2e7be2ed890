/*
 * Opens a POI from the Ausflugsziele list and a tour through a deep link. It checks each details
 * screen by its id and by the content of its page, images, map and profile tabs.
 */
package de.mirorix.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.webkit.WebView;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.fragments.MapFragment;

import device.Phone;

/** A list item and a deep link open the details with their page, profile, images and map tabs. */
@RunWith(RobolectricTestRunner.class)
public class DetailsTest {

    @Test
    public void listItemOpensDetailsTabsAndDeepLinkOpensToo() {
        Phone phone = AppOnPhone.boot();
        phone.tap("Entdecken");
        phone.tap("Ausflugsziele");
        phone.tap("Clemenswerth Palace");
        DetailsTabActivity poi = AppOnPhone.top(phone, DetailsTabActivity.class);
        // The tapped list entry must open the details of seed object 1600001.
        assertEquals("1600001", poi.getDetails().getId());
        assertTrue(page(poi), page(poi).contains("Clemenswerth Palace"));
        phone.tap("Bilder");
        // The gallery grid's adapter must hold exactly two entries.
        assertEquals(2, ((GridView) poi.findViewById(R.id.galleryGridView)).getAdapter().getCount());
        phone.tap("Karte");
        assertTrue(poi.getCurrentFragment() instanceof MapFragment);

        // <uri_scheme>://<type>/<id>, as another app or a web page opens it
        phone.open(poi.getString(R.string.uri_scheme) + "://tour/1500001");
        DetailsTabActivity tour = AppOnPhone.top(phone, DetailsTabActivity.class);
        assertEquals("1500001", tour.getDetails().getId());
        assertTrue(page(tour).contains("Along the Ems dyke from the district town"));
        phone.tap("Profil");
        // The profile tab's loaded HTML must contain ep- followed by the tour's id.
        assertTrue(html(tour).contains("ep-1500001"));
    }

    private static WebView webView(DetailsTabActivity activity) {
        // Returns the first WebView, depth first, in the current tab's view tree, or null if the
        // tab has none.
        return AppOnPhone.find(activity.getCurrentFragment().getView(), WebView.class);
    }

    private static String page(DetailsTabActivity activity) {
        return Phone.webText(webView(activity));
    }

    private static String html(DetailsTabActivity activity) {
        // Reads the data passed to the WebView's last loadDataWithBaseURL call, as Robolectric's
        // shadow recorded it.
        return Shadows.shadowOf(webView(activity)).getLastLoadDataWithBaseURL().data;
    }
}
