package de.mirorix.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.ConscryptMode;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.navigation.TourPlannerMenuHandler;
import de.mirorix.routeguidance.RouteData;
import de.mirorix.routeguidance.RouteGuidanceActivity;
import de.mirorix.routing.RouteTestSupport;

/** J18: A to B: two places typed and geocoded, the route from the routing server with distance and time, guidance opened. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AToBActivityRouteTest {

    @BeforeClass
    public static void server() {
        RouteTestSupport.startServer();
    }

    private static void enter(AToBActivity a, int inputId, String query, String choice) {
        EditText input = (EditText) a.findViewById(inputId).findViewById(R.id.clearable_edittext_input);
        input.setText(query);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // one hit is taken as it is (its marker names the field), several are offered in a dialog
        RouteTestSupport.waitFor(() -> RouteTestSupport.dialogRoot() != null
                || !input.getText().toString().equals(query), 8000);
        View dialog = RouteTestSupport.dialogRoot();
        if (dialog != null) {
            RouteTestSupport.tapText(dialog, choice);
        }
        RouteTestSupport.settle(300);
    }

    @Test
    public void routeBetweenTwoAddressesOpensGuidance() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new TourPlannerMenuHandler().createIntent(app, "Von A nach B", "menu://tourPlannerAToB/cycling");
        AToBActivity a = Robolectric.buildActivity(AToBActivity.class, intent).setup().get();
        RouteTestSupport.settle(500);
        // the map's hint on loading map data over a slow connection
        View hint = RouteTestSupport.dialogRoot();
        if (hint != null) {
            RouteTestSupport.tapText(hint, "Ja");
            RouteTestSupport.settle(200);
        }

        enter(a, R.id.atob_start_input, "Meppen", "Meppen");
        enter(a, R.id.atob_end_input, "Haren", "Haren");

        View navigation = a.findViewById(R.id.atob_start_navigation_button);
        assertTrue("no route: " + RouteTestSupport.texts(a.getWindow().getDecorView()),
                RouteTestSupport.waitFor(() -> navigation.getVisibility() == View.VISIBLE, 15000));
        String distance = ((TextView) a.findViewById(R.id.textViewLeftInfoBarMap)).getText().toString();
        String time = ((TextView) a.findViewById(R.id.textViewRightInfoBarMap)).getText().toString();
        assertTrue(distance, distance.matches(".*\\d.*km.*"));
        assertTrue(time, time.matches(".*\\d.*"));

        // the button's label, as a finger would
        RouteTestSupport.tap(RouteTestSupport.findText(navigation, ""));
        Intent guidance = Shadows.shadowOf(a).getNextStartedActivity();
        assertNotNull(guidance);
        assertEquals(RouteGuidanceActivity.class.getName(), guidance.getComponent().getClassName());
        RouteData data = RouteData.fromBundle(guidance.getBundleExtra("guidanceinput"));
        assertTrue(data.getGeometry().split(" ").length > 2);
    }
}
