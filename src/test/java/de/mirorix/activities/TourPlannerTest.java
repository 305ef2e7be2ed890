package de.mirorix.activities;

import static de.mirorix.community.CommunityTestSupport.API;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.location.Address;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.api.BasketHelper;
import de.mirorix.api.FavoriteManager;
import de.mirorix.application.Services;
import de.mirorix.bundles.Tour;
import de.mirorix.community.CommunitySplashActivity;
import de.mirorix.community.CommunityTestSupport;
import de.mirorix.fragments.MapContentPanelFragment;
import de.mirorix.fragments.MarkerMenuFragment;
import de.mirorix.fragments.PhotoSelectionFragment;
import de.mirorix.location.AddressUtils;
import de.mirorix.navigation.FavoritesMenuLink;
import de.mirorix.navigation.TourPlannerTarget;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.routing.RoutePlan;
import de.mirorix.routing.RoutePlanCache;
import de.mirorix.routing.RouteTestSupport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import device.DeviceContentResolver;
import device.Phone;
import stubserver.ReplacementServer;

/**
 * The tour planner: a new tour from the planner's menu entry, two waypoints entered by address in the waypoint
 * editor, a title, saved on leaving: the leg is routed by the routing server and the tour is kept. Its sub screens: the waypoint
 * list (reorder, delete), the way options (the routing request), the map (long press, a POI), the details and images
 * tabs, my routes and publishing to the community server.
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

    /** A new tour in the planner, as the planner's menu entry opens it. */
    private static TourPlanningTabActivity newPlanner() {
        Intent intent = new TourPlannerTarget().createIntent(RuntimeEnvironment.getApplication(), "Tourenplaner", null);
        TourPlanningTabActivity planner = Robolectric.buildActivity(TourPlanningTabActivity.class, intent).setup().get();
        RouteTestSupport.settle(300);
        return planner;
    }

    private static Tour tourOf(TourPlanningTabActivity planner) {
        return planner.getIntent().getParcelableExtra("tour");
    }

    /** Taps the view with the id (a compound button: its part that takes taps). */
    private static void press(Activity screen, int viewId) {
        for (View v : RouteTestSupport.views(screen.findViewById(viewId))) {
            if (v.isClickable()) {
                v.performClick();
                RouteTestSupport.settle(50);
                return;
            }
        }
        throw new AssertionError("nothing to tap in " + screen.getResources().getResourceEntryName(viewId));
    }

    /** Taps the view with the id; returns the screen it starts (for a result), built and shown. */
    private static <T extends Activity> T open(Activity from, int viewId, Class<T> type) {
        press(from, viewId);
        Intent next = Shadows.shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(type.getName(), next.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, next);
        Shadows.shadowOf(controller.get()).setCallingActivity(from.getComponentName());
        T screen = controller.setup().get();
        RouteTestSupport.settle(200);
        return screen;
    }

    /** Hands the screen's result back to the planner as the system does when the screen closes. */
    private static void giveBack(TourPlanningTabActivity planner, Activity screen) {
        ShadowActivity s = Shadows.shadowOf(screen);
        Shadows.shadowOf(planner).receiveResult(screen.getIntent(), s.getResultCode(), s.getResultIntent());
        RouteTestSupport.settle(100);
    }

    private static void titleAndSave(TourPlanningTabActivity planner, String title) {
        edit(planner.findViewById(R.id.fragment_tourplanning_main_title_edit)).setText(title);
        planner.onOptionsItemSelected(new RoboMenuItem(R.id.save_menu_item));
    }

    /** A finger on the screen: down at the first point, moved to and lifted at the second (screen pixels). */
    private static void drag(Activity screen, int x, int y, int toY) {
        View root = screen.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, (y + toY) / 2, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, toY, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x, toY, 0));
        RouteTestSupport.settle(100);
    }

    private static int[] centre(View v) {
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        return new int[] {at[0] + v.getWidth() / 2, at[1] + v.getHeight() / 2};
    }

    /** The waypoints as the list shows them, each by the first of the names it contains. */
    private static List<String> towns(RoutePlan plan) {
        List<String> out = new ArrayList<>();
        for (Address a : plan.getWaypointList()) {
            String shown = AddressUtils.formatAddress(a);
            out.add(shown.replaceAll("^.*?(Meppen|Haren|Lingen|Lathen).*$", "$1"));
        }
        return out;
    }

    /**
     * Waypoints reordered (dragged by their handle) and deleted (dragged into the trash can; item menu) in the
     * waypoint list; way options (short ways, a speed, round tour) chosen: the routing server is asked with them, and
     * the legs close the round.
     */
    @Test
    public void editWaypointsAndWayOptions() {
        final List<Map<String, String>> asked = new CopyOnWriteArrayList<>();
        ReplacementServer.addHandler(call -> {
            if (call.host().equals("directions.example")) {
                asked.add(new HashMap<>(call.params()));
            }
            return false;
        });
        TourPlanningTabActivity planner = newPlanner();
        Tour tour = tourOf(planner);
        addWaypoint(tour, 0, "Meppen", "Meppen");
        addWaypoint(tour, 1, "Haren", "Haren");
        addWaypoint(tour, 2, "Lingen", "Lingen");
        addWaypoint(tour, 3, "Lathen", "Lathen");
        RoutePlan plan = RoutePlanCache.getPlanById(tour.getId());

        TourPlanningWaypointsActivity list = open(planner, R.id.fragment_tourplanning_main_open_waypoints, TourPlanningWaypointsActivity.class);
        ListView rows = (ListView) list.findViewById(R.id.fragment_tourplanning_waylist_listview);
        // Meppen's handle dragged down onto the third row
        int[] handle = centre(rows.getChildAt(0).findViewById(R.id.dndItem_dragIndicator));
        drag(list, handle[0], handle[1], centre(rows.getChildAt(2))[1]);
        assertEquals(Arrays.asList("Haren", "Lingen", "Meppen", "Lathen"), towns(plan));
        // Lathen dragged into the trash can at the top
        handle = centre(rows.getChildAt(3).findViewById(R.id.dndItem_dragIndicator));
        drag(list, handle[0], handle[1], centre(list.findViewById(R.id.fragment_tourplanning_waylist_trashcan))[1]);
        assertEquals(Arrays.asList("Haren", "Lingen", "Meppen"), towns(plan));
        // Lingen deleted through its item menu
        rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(1), 1, 1);
        RouteTestSupport.settle(100);
        RouteTestSupport.tapText(RouteTestSupport.dialogRoot(), "Loeschen");
        RouteTestSupport.settle(100);
        assertEquals(Arrays.asList("Haren", "Meppen"), towns(plan));
        giveBack(planner, list);
        assertNotNull(RouteTestSupport.findText(planner.findViewById(android.R.id.content), "Wegpunkte (2)"));

        TourPlanningWayOptionsActivity options = open(planner, R.id.fragment_tourplanning_main_open_wayoptions, TourPlanningWayOptionsActivity.class);
        press(options, R.id.tourplanning_options_shortway_button);
        press(options, R.id.tourplanning_options_roundtour_checkBox);
        SeekBar speed = (SeekBar) options.findViewById(R.id.tourplanning_options_seekbar);
        TextView speedText = (TextView) options.findViewById(R.id.tourplanning_options_speed_text);
        String defaultSpeed = speedText.getText().toString();
        speed.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        String shownSpeed = speedText.getText().toString();
        assertTrue(shownSpeed, !shownSpeed.equals(defaultSpeed));
        giveBack(planner, options);

        titleAndSave(planner, "Haren und zurueck");
        assertTrue("legs not routed", RouteTestSupport.waitFor(() -> plan.getLegCount() == 2 && plan.getLeg(1) != null, 15000));
        assertEquals(2, asked.size());
        String costff = asked.get(0).get("costff");
        assertTrue(costff, costff.contains(" shortest " + shownSpeed.substring(0, shownSpeed.indexOf(' ')) + ")"));
        assertTrue(asked.get(1).get("q"), asked.get(1).get("q").startsWith("from:" + plan.getWaypoint(1).getLatitude()));
        assertTrue(asked.get(1).get("q"), asked.get(1).get("q").endsWith("to:" + plan.getWaypoint(0).getLatitude() + "," + plan.getWaypoint(0).getLongitude()));
    }

    /** The planner's map opens on a new tour, which has no route yet (no crash on the missing route). */
    @Test
    public void mapOfANewTour() {
        Phone phone = AppOnPhone.boot();
        phone.tap("Navigation");
        phone.tap("Tourenplaner");
        phone.tap("Karte");
        AppOnPhone.top(phone, GMapActivity.class);
    }

    /** Waypoints added on the planner's map: a long press, and a POI's marker menu entry. */
    @Test
    public void waypointsFromTheMap() {
        TourPlanningTabActivity planner = newPlanner();
        RoutePlan plan = RoutePlanCache.getPlanById(tourOf(planner).getId());
        GMapActivity screen = open(planner, R.id.fragment_tourplanning_main_open_map, GMapActivity.class);
        MarkerMenuFragment menu = (MarkerMenuFragment) screen.getSupportFragmentManager()
                .findFragmentByTag(MarkerMenuFragment.class.getName());
        GoogleMap map = ((SupportMapFragment) menu.getChildFragmentManager()
                .findFragmentByTag("mapFragment")).getMap();
        map.performMapLongClick(new LatLng(52.6935, 7.2905));
        assertTrue("long press took no waypoint", RouteTestSupport.waitFor(() -> plan.getWaypointCount() == 1, 5000));

        // a category checked in the map's content panel puts its POIs on the map; one is taken as the next waypoint
        MapContentPanelFragment panel = (MapContentPanelFragment) menu.getChildFragmentManager()
                .findFragmentById(R.id.map_content_panel_fragment_container);
        RecyclerView categories = AppOnPhone.find(panel.getView(), RecyclerView.class);
        categories.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        categories.layout(0, 0, 480, 800);
        categories.getChildAt(0).performClick();
        assertTrue("no POIs on the map", RouteTestSupport.waitFor(() -> map.getMarkers().size() > 1, 5000));
        Marker poi = null;
        for (Marker m : map.getMarkers()) {
            poi = !"A".equals(m.getTitle()) ? m : poi;
        }
        assertNotNull("no POI on the map", poi);
        map.performInfoWindowClick(poi);
        RouteTestSupport.settle(100);
        RouteTestSupport.tapText(RouteTestSupport.dialogRoot(), "Als Wegpunkt verwenden");
        assertTrue("POI not taken", RouteTestSupport.waitFor(() -> plan.getWaypointCount() == 2 && plan.getLegCount() == 1, 10000));
        assertTrue(AddressUtils.formatAddress(plan.getWaypoint(1)).contains(poi.getTitle()));
        giveBack(planner, screen);
        assertNotNull(RouteTestSupport.findText(planner.findViewById(android.R.id.content), "Wegpunkte (2)"));
        assertNotNull("no route summary", RouteTestSupport.findText(planner.findViewById(android.R.id.content), "km"));
    }

    private static <T> T fragment(TourPlanningTabActivity planner, Class<T> type) {
        for (Fragment f : planner.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The planner's message that the tour was saved (taken, so the next save shows it anew). */
    private static boolean saved(TourPlanningTabActivity planner) {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null || !planner.getString(R.string.Route_gespeichert__Sie_finden_die_gespeicherte_Route_in_Ihrem_Merkzettel_)
                .equals(ShadowToast.getTextOfLatestToast())) {
            return false;
        }
        ShadowToast.reset();
        return true;
    }

    /** A tour sync as the app asks for one (the phone's sync manager runs MyToursSyncService's adapter); the user's one own tour on the server. */
    private static JsonObject syncedOwnTour(Activity host) throws Exception {
        Bundle extras = new Bundle();
        extras.putLong("sync_start_timestamp", System.currentTimeMillis());
        android.accounts.Account account = Services.getCommunityPreferences().getAccount();
        String authority = "de.mirorix.alpregio.Emsland.mytourscontentprovider";
        ContentResolver.requestSync(account, authority, extras);
        assertTrue("tour sync", RouteTestSupport.waitFor(() -> !ContentResolver.isSyncActive(account, authority), 15000));
        RouteTestSupport.settle(1000); // the open lists reload what the sync changed
        String auth = "?token=" + CommunityTestSupport.token() + "&lang=de&project=emsland&edit=true";
        JsonArray own = CommunityTestSupport.getJson(API + "user/" + CommunityTestSupport.userId() + "/tours" + auth).getAsJsonArray("data");
        assertEquals(1, own.size());
        return CommunityTestSupport.getJson(API + "tour/" + own.get(0).getAsJsonObject().get("id").getAsString() + auth);
    }

    private static EditText edit(View field) {
        return AppOnPhone.find(field, EditText.class);
    }

    /**
     * The details and images tabs filled, the tour saved to my routes (listed there), then published (which asks for
     * the short description): with the community login the tour sync puts it on the server among the user's own
     * tours, with its texts and photo.
     */
    @Test
    @Config(shadows = DeviceContentResolver.class)
    public void detailsImagesSavedListedAndPublished() throws Exception {
        String email = "planer" + System.nanoTime() + "@example.org";
        CommunityTestSupport.newAccount(email, "Emsauen-2025", "Tjark");
        CommunityTestSupport.login(Robolectric.buildActivity(CommunitySplashActivity.class).setup().get(),
                email, "Emsauen-2025");
        TourPlanningTabActivity planner = newPlanner();
        Tour tour = tourOf(planner);
        addWaypoint(tour, 0, "Meppen", "Meppen");
        addWaypoint(tour, 1, "Haren", "Haren");
        View content = planner.findViewById(android.R.id.content);

        RouteTestSupport.tapText(content, "Details");
        RouteTestSupport.settle(100);
        edit(planner.findViewById(R.id.fragment_tourplanning_details_way_description_edit)).setText("Immer am Deich.");
        RouteTestSupport.tapText(content, "Bilder");
        RouteTestSupport.settle(100);
        // a photo from the phone's gallery
        PhotoSelectionFragment photos = fragment(planner, PhotoSelectionFragment.class);
        RouteTestSupport.tap(RouteTestSupport.findText(planner.findViewById(R.id.photo_selection_open_gallery_button), ""));
        Intent pick = Shadows.shadowOf(planner).getNextStartedActivityForResult().intent;
        Shadows.shadowOf(planner).receiveResult(pick, Activity.RESULT_OK, device.OtherApps.answer(planner, pick));
        Intent titleInput = Shadows.shadowOf(planner).getNextStartedActivityForResult().intent;
        assertEquals(TitleInputActivity.class.getName(), titleInput.getComponent().getClassName());
        Shadows.shadowOf(planner).receiveResult(titleInput, Activity.RESULT_OK, new Intent().putExtra("title", "Emsufer"));
        assertEquals(1, photos.getImages().getCount());
        RouteTestSupport.tapText(content, "Tour");
        RouteTestSupport.settle(100);

        titleAndSave(planner, "Emsufer Meppen-Haren");
        FavoriteManager baskets = BasketHelper.getBasketStore(planner);
        assertTrue("not saved", RouteTestSupport.waitFor(() -> saved(planner), 15000));
        DetailedTourOrPoi saved = baskets.getDetailedPoi(tour.getId());
        assertTrue(saved.getDirections(), saved.getDirections().contains("Immer am Deich."));
        assertEquals(1, saved.getImages().size());
        Intent mine = new FavoritesMenuLink("memos").createIntent(planner, "Meine Touren", "menu://memos/owntours");
        DetailListTabActivity list = Robolectric.buildActivity(DetailListTabActivity.class, mine).setup().get();
        assertTrue("not in my tours", RouteTestSupport.waitFor(() -> RouteTestSupport.findText(list.findViewById(android.R.id.content), "Emsufer Meppen-Haren") != null, 5000));

        // publishing asks for the short description first
        press(planner, R.id.fragment_tourplanning_publish_switch);
        View ask = RouteTestSupport.dialogRoot();
        edit(ask.findViewById(R.id.title_input_dialog_edittext)).setText("Am Emsufer entlang.");
        ask.findViewById(R.id.title_input_dialog_btn_save).performClick();
        RouteTestSupport.settle(100);
        assertTrue(((Switch) planner.findViewById(R.id.fragment_tourplanning_publish_switch)).isChecked());
        planner.onOptionsItemSelected(new RoboMenuItem(R.id.save_menu_item));
        assertTrue("not published", RouteTestSupport.waitFor(() -> saved(planner), 10000));
        assertEquals("published", baskets.getDetailedPoi(tour.getId()).getWorkflowState());
        JsonObject onServer = syncedOwnTour(planner);
        assertEquals("Emsufer Meppen-Haren", onServer.get("title").getAsString());
        assertEquals("Am Emsufer entlang.", onServer.get("shortText").getAsString());
        assertTrue(onServer.get("directions").getAsString().contains("Immer am Deich."));
        assertTrue(onServer.get("length").getAsDouble() > 10000);
        // the photo is listed once, under its server id (not also under its local file address)
        JsonArray onlinePhotos = onServer.getAsJsonObject("images").getAsJsonArray("image");
        assertEquals(onlinePhotos.toString(), 1, onlinePhotos.size());
        assertTrue("photo not uploaded", !onlinePhotos.get(0).getAsJsonObject().get("id").getAsString().startsWith("file:"));
    }

    @Test
    public void planAndSaveATour() {
        TourPlanningTabActivity planner = newPlanner();
        Tour tour = tourOf(planner);
        addWaypoint(tour, 0, "Meppen", "Meppen");
        addWaypoint(tour, 1, "Haren", "Haren");
        RoutePlan plan = RoutePlanCache.getPlanById(tour.getId());
        assertEquals(2, plan.getWaypointCount());

        edit(planner.findViewById(R.id.fragment_tourplanning_main_title_edit)).setText("Von Meppen nach Haren");
        // leaving with changes: the planner offers to save them; yes routes the leg and keeps the tour
        planner.onBackPressed();
        RouteTestSupport.settle(100);
        RouteTestSupport.tapText(RouteTestSupport.dialogRoot(), "Ja");
        assertTrue("leg not routed", RouteTestSupport.waitFor(() -> plan.getLegCount() == 1 && plan.getLeg(0) != null, 15000));
        assertTrue(plan.getLeg(0).getDistance() > 10000);
        assertTrue(plan.getLeg(0).getGeometry().split(" ").length > 2);
        assertTrue("not saved", RouteTestSupport.waitFor(() -> saved(planner), 10000));
        // the progress message is gone after routing and saving; the planner asks nothing and stays open
        RouteTestSupport.settle(100);
        assertNull(RouteTestSupport.dialogRoot());
        assertFalse(planner.isFinishing());
        // nothing left unsaved: back closes the planner without asking
        planner.onBackPressed();
        assertTrue(planner.isFinishing());
    }
}
