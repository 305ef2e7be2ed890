package de.mirorix.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.fakes.RoboMenuItem;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.bundles.Tour;
import de.mirorix.navigation.TourPlannerTarget;
import de.mirorix.routing.RoutePlan;
import de.mirorix.routing.RoutePlanCache;
import de.mirorix.routing.RouteTestSupport;

/**
 * J19: the tour planner: a new tour from the planner's menu entry, two waypoints entered by address in the waypoint
 * editor, a title, saved: the leg is routed by the routing server and the tour is kept.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class TourPlannerTest {

    @BeforeClass
    public static void server() {
        RouteTestSupport.startServer();
    }

    /** The waypoint editor as the way list opens it for a new waypoint: an address typed, searched, chosen. */
    private static void addWaypoint(Tour tour, int position, String query, String choice) {
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), TourPlanningSubActivity.class)
                .putExtra("tour", tour).putExtra("ROUTING_LISTPOSITION", position);
        TourPlanningSubActivity sub = Robolectric.buildActivity(TourPlanningSubActivity.class, edit).setup().get();
        RouteTestSupport.settle(200);
        EditText field = (EditText) sub.findViewById(R.id.location_selection_location_edit);
        field.setText(query);
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        RouteTestSupport.waitFor(() -> RouteTestSupport.dialogRoot() != null || sub.isFinishing(), 8000);
        View dialog = RouteTestSupport.dialogRoot();
        if (dialog != null) {
            RouteTestSupport.tapText(dialog, choice);
        }
        assertTrue("waypoint not taken: " + query, RouteTestSupport.waitFor(sub::isFinishing, 3000));
    }

    @Test
    public void planAndSaveATour() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new TourPlannerTarget().createIntent(app, "Tourenplaner", null);
        Tour tour = intent.getParcelableExtra("tour");
        TourPlanningTabActivity planner = Robolectric.buildActivity(TourPlanningTabActivity.class, intent).setup().get();
        RouteTestSupport.settle(500);

        addWaypoint(tour, 0, "Meppen", "Meppen");
        addWaypoint(tour, 1, "Haren", "Haren");
        RoutePlan plan = RoutePlanCache.getPlanById(tour.getId());
        assertEquals(2, plan.getWaypointCount());

        for (View v : RouteTestSupport.views(planner.findViewById(R.id.fragment_tourplanning_main_title_edit))) {
            if (v instanceof EditText) {
                ((EditText) v).setText("Von Meppen nach Haren");
            }
        }
        planner.onOptionsItemSelected(new RoboMenuItem(R.id.save_menu_item));
        assertTrue("leg not routed", RouteTestSupport.waitFor(() -> plan.getLegCount() == 1 && plan.getLeg(0) != null, 15000));
        assertTrue(plan.getLeg(0).getDistance() > 10000);
        assertTrue(plan.getLeg(0).getGeometry().split(" ").length > 2);
    }
}
