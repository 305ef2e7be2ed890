/*
 * Drives the map screen end to end under Robolectric, with map tiles and list content coming from
 * the replacement server that `startServer` launches once for the class. The first test builds
 * `GMapActivity` with fake compass sensors, finds the base map fragment and its inner `GoogleMap`,
 * and then uses the layer, location, fullscreen and compass buttons, the content panel's category
 * list, a marker and its info window. The second test reads a bundled tile list through
 * `ExpansionRouter` and `TileListCache` without the server. Both tests use `tileAt` to turn one
 * point of the region into tile numbers. `settle` is called after each step that waits on
 * background work.
 */
package de.mirorix.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileOverlay;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.concurrent.TimeUnit;

import de.mirorix.activities.AppOnPhone;
import de.mirorix.activities.DetailsTabActivity;
import de.mirorix.activities.GMapActivity;
import de.mirorix.alpregio.Emsland.R;
import de.mirorix.apkexpansion.ExpansionRouter;
import de.mirorix.tiles.TileIndexPair;
import de.mirorix.tiles.TileListCache;
import stubserver.ReplacementServer;

/** The map screen with its compass and the bundled tile lists, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class BaseMapFragmentTest {

    @BeforeClass
    public static void startServer() {
        // Runs once before any test, so every map request in this class reaches the same stub
        // server.
        ReplacementServer.start();
    }

    /**
     * Lets background work and main-thread callbacks finish: each of 8 rounds runs 1 second of
     * queued main-looper time and then sleeps 150 ms of real time for other threads, about 1.2 s
     * of wall clock in all.
     */
    public static void settle() {
        for (int i = 0; i < 8; i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            try {
                Thread.sleep(150);
            } catch (InterruptedException e) {
                // Restores the interrupt flag that `sleep` cleared instead of ignoring it.
                Thread.currentThread().interrupt();
            }
        }
    }

    /** The tile (x, y) at zoom z under a point. */
    public static int[] tileAt(double lat, double lon, int z) {
        // Web Mercator tile numbers: the world is n = 2^z tiles wide and tall, so z = 12 gives n =
        // 4096.
        double n = 1 << z;
        double r = Math.toRadians(lat);
        // Worked example: lon 7.5 gives (187.5 / 360) * 4096 = 2133.3, so x = 2133; lat 52.7 gives
        // about 0.3271 * 4096 = 1339.9, so y = 1339.
        return new int[] {(int) ((lon + 180) / 360 * n), (int) ((1 - Math.log(Math.tan(r) + 1 / Math.cos(r)) / Math.PI) / 2 * n)};
    }

    @Test
    public void mapShowsServerTilesControlsCompassAndCategoryMarkers() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // the phone's compass sensors
        ShadowSensorManager sensors = Shadows.shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        Sensor accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnet = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        // The sensors must be registered before the activity is set up, or the compass finds
        // nothing to listen to.
        sensors.addSensor(accel);
        sensors.addSensor(magnet);

        ActivityController<GMapActivity> screen = Robolectric.buildActivity(GMapActivity.class, new Intent(app, GMapActivity.class)).setup();
        GMapActivity activity = screen.get();
        settle();
        BaseMapFragment base = (BaseMapFragment) activity.getSupportFragmentManager().findFragmentByTag("basemap");
        // The Google map sits in a child fragment of the base map fragment, so it is looked up
        // through the child fragment manager.
        GoogleMap map = ((SupportMapFragment) base.getChildFragmentManager().findFragmentByTag("mapFragment")).getMap();

        // the chosen base map's overlay serves the replacement server's tiles around the region
        assertFalse(map.getTileOverlays().isEmpty());
        int[] xy = tileAt(52.7, 7.5, 12);
        Tile tile = null;
        // Any overlay can be the base map's, so the loop keeps the last one that returned tile
        // data for the point.
        for (TileOverlay overlay : map.getTileOverlays()) {
            Tile t = overlay.fetchTile(xy[0], xy[1], 12);
            if (t != null && t.data != null) {
                tile = t;
            }
        }
        assertNotNull("no overlay served a tile", tile);
        // A decodable image 256 pixels wide shows that the server's bytes arrived as a real map
        // tile.
        assertEquals(256, BitmapFactory.decodeByteArray(tile.data, 0, tile.data.length).getWidth());

        View root = base.getView();
        root.findViewById(R.id.btnLayer).performClick();
        settle();
        assertNotNull(base.getChildFragmentManager().findFragmentByTag(MapTypeDialog.class.getName()));

        assertEquals(TrackingMode.NONE, base.trackingMode);
        root.findViewById(R.id.btnLocation).performClick();
        // One click moves tracking exactly one step along `next()`.
        assertEquals(TrackingMode.NONE.next(), base.trackingMode);

        root.findViewById(R.id.btnFullscreen).performClick();
        assertTrue(base.isFullscreen());
        // Fullscreen is checked both in the fragment's own flag and in the window's flags.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        root.findViewById(R.id.btnFullscreen).performClick();
        assertFalse(base.isFullscreen());

        // compass overlay: lying flat, magnetic north on the phone's left side -> heading east
        root.findViewById(R.id.btnCompass).performClick();
        assertTrue(base.isRotationActive());
        // Gravity of 9.81 on the z axis alone means the phone lies flat.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accel).setValues(new float[] {0f, 0f, 9.81f}).build());
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(magnet).setValues(new float[] {-20f, 0f, -40f}).build());
        TextView degrees = (TextView) root.findViewById(R.id.compassLayerDegrees);
        // The text holds the heading followed by a degree sign, which is stripped before parsing.
        int heading = Integer.parseInt(degrees.getText().toString().replace("\u00B0", ""));
        // The heading may be up to 12 degrees off 90, which allows for the sensor maths.
        assertTrue("heading " + heading, Math.abs(heading - 90) <= 12);
        ((ViewGroup) root).getChildAt(((ViewGroup) root).getChildCount() - 1).performClick();
        assertFalse(base.isRotationActive());

        // content panel: checking a category puts its items on the map as markers
        MapContentPanelFragment panel = (MapContentPanelFragment) base.getChildFragmentManager().findFragmentById(R.id.map_content_panel_fragment_container);
        RecyclerView list = AppOnPhone.find(panel.getView(), RecyclerView.class);
        // A `RecyclerView` only creates its rows during layout, so it is measured and laid out at
        // 480 by 800 by hand.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // the winter panel: the ski area (a category that holds one category), then the huts
        assertEquals(2, list.getChildCount());
        View huts = list.getChildAt(1);
        assertEquals("Huts", ((TextView) huts.findViewById(R.id.map_content_panel_list_item_title)).getText().toString());
        huts.performClick();
        // Settling twice lets the category's items load and then lets their markers reach the map.
        settle();
        settle();
        assertFalse(map.getMarkers().isEmpty());

        // a marker's info window opens the item's details
        Marker marker = map.getMarkers().get(0);
        // Clicking a marker opens its info window, which the next check confirms.
        map.performMarkerClick(marker);
        settle();
        assertEquals(marker, map.getInfoWindowMarker());
        map.performInfoWindowClick(marker);
        settle();
        // The info-window click must have started the details screen.
        Intent details = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailsTabActivity.class.getName(), details.getComponent().getClassName());
        // leaving the map ends its panels' background workers
        screen.pause().stop().destroy();
    }

    @Test
    public void bundledTileListsOpenThroughTheExpansionRouter() throws Exception {
        // no server: the first read copies the bundled list (and its ETag) out of the bundle
        assertNotNull(ExpansionRouter.openResource(RuntimeEnvironment.getApplication(), "tilelists-MirorixSummer-etag"));
        // Reads the bundled list through the same route as the ETag resource above.
        TileIndexPair lists = new TileListCache(RuntimeEnvironment.getApplication()).loadTileList("MirorixSummer");
        int[] xy = tileAt(52.7, 7.5, 12);
        assertTrue(lists.getZoomIndex().containsTile(xy[0], xy[1], 12));
        // At zoom 15 the tile lies 3 levels below zoom 12, so its numbers are 2^3 = 8 times
        // larger, at the top-left corner of the zoom-12 tile.
        assertTrue(lists.getZoomIndex().containsTile(xy[0] * 8, xy[1] * 8, 15));
        // Tile (0, 0) is the north-west corner of the world, far outside the region's list.
        assertFalse(lists.getZoomIndex().containsTile(0, 0, 12));
    }
}
