package de.mirorix.saveoffline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static de.mirorix.fragments.BaseMapFragmentTest.settle;
import static de.mirorix.fragments.BaseMapFragmentTest.tileAt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileOverlay;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Collections;

import de.mirorix.activities.AppOnPhone;
import de.mirorix.activities.GMapActivity;
import de.mirorix.activities.MainActivity;
import de.mirorix.activities.OfflineEntriesActivity;
import de.mirorix.alpregio.Emsland.R;
import de.mirorix.application.Services;
import de.mirorix.fragments.BaseMapFragment;
import de.mirorix.fragments.OfflineMapsFragment;
import de.mirorix.fragments.OfflineSaveFragment;
import stubserver.ReplacementServer;

/** A map area saved offline from the map screen, listed, served in offline mode, opened and deleted. */
@RunWith(RobolectricTestRunner.class)
public class SaveMapOfflineTest {

    @BeforeClass
    public static void startServer() {
        ReplacementServer.start();
    }

    @Test
    public void savedAreaIsStoredListedServedOfflineAndDeleted() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        settle();

        ActivityController<GMapActivity> mapScreen = Robolectric.buildActivity(GMapActivity.class, new Intent(app, GMapActivity.class)).setup();
        GMapActivity mapActivity = mapScreen.get();
        settle();
        OfflineSaveFragment saveFragment = (OfflineSaveFragment) mapActivity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        BaseMapFragment base = (BaseMapFragment) mapActivity.getSupportFragmentManager().findFragmentByTag("basemap");
        GoogleMap map = ((SupportMapFragment) base.getChildFragmentManager().findFragmentByTag("mapFragment")).getMap();
        map.moveCamera(CameraUpdateFactory.zoomTo(15));
        settle();

        // menu "download": the saving rectangle; its action "save" opens the progress screen
        assertTrue(Shadows.shadowOf(mapActivity).clickMenuItem(R.id.download_menu_item));
        settle();
        MapSavingView savingView = (MapSavingView) saveFragment.getView().findViewById(R.id.mapSavingView);
        assertEquals(View.VISIBLE, savingView.getVisibility());
        Field modeField = MapSavingView.class.getDeclaredField("actionMode");
        modeField.setAccessible(true);
        ActionMode mode = (ActionMode) modeField.get(savingView);
        saveFragment.onActionItemClicked(mode, mode.getMenu().findItem(R.id.save_menu_item));
        settle();
        Intent progress = Shadows.shadowOf(mapActivity).getNextStartedActivity();
        assertEquals(SaveOfflineActivity.class.getName(), progress.getComponent().getClassName());

        // the phone runs the SaveOfflineService: the activity binds it and starts the download on it
        ActivityController<SaveOfflineActivity> progressScreen = Robolectric.buildActivity(SaveOfflineActivity.class, progress).setup();
        settle();
        Intent start = startedDownload();
        for (int i = 0; i < 20 && !progressScreen.get().isFinishing(); i++) {
            settle();
        }
        assertTrue(progressScreen.get().isFinishing());
        assertEquals(app.getString(R.string.Download_erfolgreich_), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        boolean broadcast = false;
        for (Intent b : Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            broadcast |= "de.mirorix.intent.action.SAVED_OFFLINE".equals(b.getAction()) && start.getStringExtra("id").equals(b.getStringExtra("id"));
        }
        assertTrue(broadcast);

        // offline mode: the saved tiles come from the store, others are not fetched from the web
        CameraPosition camera = map.getCameraPosition();
        int[] saved = tileAt(camera.target.latitude, camera.target.longitude, 14);
        Services.getViewPreferences().setOfflineModeEnabled(true);
        boolean servedSaved = false;
        for (TileOverlay overlay : map.getTileOverlays()) {
            overlay.clearTileCache();
            Tile t = overlay.fetchTile(saved[0], saved[1], 14);
            servedSaved |= t != null && t.data != null && t.data.length > 0;
            Tile other = overlay.fetchTile(saved[0] + 40, saved[1] + 40, 14);
            assertTrue(other == null || other.data == null);
        }
        assertTrue(servedSaved);
        Services.getViewPreferences().setOfflineModeEnabled(false);

        // the offline maps list (it first checks the progress screen for a running download)
        ActivityController<OfflineEntriesActivity> entries = Robolectric.buildActivity(OfflineEntriesActivity.class,
                new Intent(app, OfflineEntriesActivity.class).putExtra("type", "map")).setup();
        Intent check = Shadows.shadowOf(entries.get()).getNextStartedActivity();
        assertEquals(SaveOfflineActivity.class.getName(), check.getComponent().getClassName());
        entries.pause();
        Shadows.shadowOf(entries.get()).receiveResult(check, Activity.RESULT_OK, null);
        entries.resume();
        settle();
        OfflineMapsFragment list = (OfflineMapsFragment) entries.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        RecyclerView rows = AppOnPhone.find(list.getView(), RecyclerView.class);
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 800);
        assertEquals(1, rows.getAdapter().getItemCount());

        // a tap opens the map at the saved camera
        rows.getChildAt(0).performClick();
        Intent open = Shadows.shadowOf(entries.get()).getNextStartedActivity();
        assertEquals(GMapActivity.class.getName(), open.getComponent().getClassName());
        CameraPosition at = open.getParcelableExtra("map_camera_position");
        assertEquals(camera.target.latitude, at.target.latitude, 1e-6);
        assertEquals(15f, at.zoom, 0.01f);

        // delete: the entry and its tiles leave the store
        OfflineEntryManager store = new OfflineEntryManager(app);
        store.open();
        int tilesBefore = tileReferences();
        entries.get().onMapEntriesDeleted(store.getMapEntries());
        settle();
        assertTrue(store.getMapEntries().isEmpty());
        assertTrue(tileReferences() < tilesBefore);
        store.close();
        // leaving the screens ends the map panels' background workers
        entries.pause().stop().destroy();
        mapScreen.pause().stop().destroy();
        main.pause().stop().destroy();
    }

    /** In offline mode a map area may be saved on Wi-Fi, not on mobile data. */
    @Test
    public void offlineModeSavesOnWifiOnly() {
        device.Phone phone = new device.Phone();
        Services.getViewPreferences().setOfflineModeEnabled(true);
        phone.wifi(true);
        assertTrue(de.mirorix.application.AppConfig2.getOptionsProvider().isDownloadAllowed());
        phone.wifi(false);
        assertFalse(de.mirorix.application.AppConfig2.getOptionsProvider().isDownloadAllowed());
        phone.close();
    }

    /** The start of the download the progress screen sent to the SaveOfflineService. */
    private static Intent startedDownload() {
        Intent start = null;
        for (Intent i : Shadows.shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
            if (i.hasExtra("download_mode")) {
                start = i;
            }
        }
        assertNotNull(start);
        return start;
    }

    private static int tileReferences() {
        android.database.Cursor c = OfflineDatabase.openDatabase().getDatabase().rawQuery("select count(*) from tile_reference", null);
        c.moveToFirst();
        int count = c.getInt(0);
        c.close();
        return count;
    }
}
