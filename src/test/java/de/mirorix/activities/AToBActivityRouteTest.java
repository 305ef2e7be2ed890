package de.mirorix.activities;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.routeguidance.RouteData;
import de.mirorix.routeguidance.RouteGuidanceActivity;
import de.mirorix.routing.RouteTestSupport;

import device.Phone;

/** A to B: two places typed and geocoded, the route from the routing server with distance and time, guidance opened. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AToBActivityRouteTest {

    @BeforeClass
    public static void server() {
        RouteTestSupport.startServer();
    }

    /** The field named by its hint: the place typed, the keyboard's search key, one of the places found chosen. */
    private static void enter(Phone phone, String field, String query, String choice) {
        phone.tap(field);
        phone.type(query);
        phone.enter();
        // one hit is taken as it is (its marker names the field), several are offered in a dialog
        if (phone.windows().size() > 1) {
            phone.tap(choice);
        }
    }

    @Test
    public void routeBetweenTwoAddressesOpensGuidance() {
        Phone phone = AppOnPhone.boot();
        phone.tap("Navigation");
        phone.tap("Von A nach B");
        phone.tap("Cycle tour");
        AToBActivity a = AppOnPhone.top(phone, AToBActivity.class);
        // the map's hint on loading map data over a slow connection
        if (phone.windows().size() > 1) {
            phone.tap("Ja");
        }

        enter(phone, "Startpunkt", "Meppen", "Meppen, Landkreis Emsland, Niedersachsen, 49716, Germany");
        enter(phone, "Zielpunkt", "Haren", "Haren (Ems), Landkreis Emsland, Niedersachsen, 49733, Germany");

        View navigation = a.findViewById(R.id.atob_start_navigation_button);
        assertTrue("no route: " + phone.texts(), navigation.getVisibility() == View.VISIBLE);
        String distance = ((TextView) a.findViewById(R.id.textViewLeftInfoBarMap)).getText().toString();
        String time = ((TextView) a.findViewById(R.id.textViewRightInfoBarMap)).getText().toString();
        assertTrue(distance, distance.matches(".*\\d.*km.*"));
        assertTrue(time, time.matches(".*\\d.*"));

        // the button's label, as a finger would
        phone.tap(a.getString(R.string.Navigation_der_Tour_starten));
        RouteGuidanceActivity guidance = AppOnPhone.top(phone, RouteGuidanceActivity.class);
        RouteData data = RouteData.fromBundle(guidance.getIntent().getBundleExtra("guidanceinput"));
        assertTrue(data.getGeometry().split(" ").length > 2);
    }
}
