package de.mirorix.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.application.AppConfig2;
import de.mirorix.application.Services;
import de.mirorix.saveoffline.OfflineStorageManager;
import device.Phone;

/** The settings screen's offline counts, storage chooser and switches, and the storage migration of old tile databases. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /** The preference objects outlive the test's application: the next test starts from the defaults again. */
    @After
    public void restoreSwitches() {
        Services.getViewPreferences().setOfflineModeEnabled(false);
        Services.getViewPreferences().setShowAdditionalMapContent(true);
    }

    @Test
    public void settingsShowCountsSwitchesStorageAndMigrateOldTiles() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // an old version of the app left its tile database behind
        File oldDir = OfflineStorageManager.getInstance().getOfflineDir();
        assertNotNull(oldDir);
        assertTrue(oldDir.isDirectory() || oldDir.mkdirs());
        File oldDb = new File(oldDir, "offline_tiles.sqlite");
        assertTrue(oldDb.createNewFile());

        Phone phone = AppOnPhone.boot();
        // ... and kept using it (the state an update from that version starts in)
        Services.getOfflineStoragePreferences().setUseCompatMode(true);
        app.startActivity(new Intent(app, SettingsActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        phone.settle();
        assertTrue(phone.top() instanceof SettingsActivity);
        String screen = phone.screen();
        assertTrue(screen, screen.contains("Offline Karten\n   Noch keine Eintraege") && screen.contains("Offline Inhalte\n   Noch keine Eintraege"));

        // the storage chooser offers the phone's storage
        phone.tap("Verzeichnis waehlen");
        assertTrue(phone.screen(), phone.screen().contains("-- window over it --\n   Verzeichnis waehlen\n   Interner Speicher"));
        phone.tap("Interner Speicher");

        // the switches change what the app does
        assertFalse(Services.getViewPreferences().isOfflineModeEnabled());
        phone.tap("Offline gespeicherte Inhalte verwenden");
        assertTrue(Services.getViewPreferences().isOfflineModeEnabled());
        assertNotNull(AppConfig2.getMapCategoryIds(false));
        phone.tap("Zusätzliche Inhalte in der Karte zeigen");
        assertNull(AppConfig2.getMapCategoryIds(false));

        // the old tiles need the migration first: switch over and delete them
        phone.tap("Offline Karten");
        assertTrue(phone.screen(), phone.texts().contains(app.getString(R.string.Jetzt_umsteigen)));
        phone.tap(app.getString(R.string.Jetzt_umsteigen));
        phone.tap(app.getString(R.string.Ja) + " (" + app.getString(R.string.Empfohlen) + ")");
        phone.settle();
        assertFalse(oldDb.exists());
        assertFalse(Services.getOfflineStoragePreferences().isUseCompatMode());

        // afterwards "Offline Karten" without entries offers to save a map area
        phone.tap("Offline Karten");
        phone.tap(app.getString(R.string.Ja));
        assertTrue(phone.top() instanceof GMapActivity);
        phone.back();
    }

    /** "Unter Fotos speichern" is the pictures setting the camera reads: switched off, it is still off on the next visit. */
    @Test
    public void picturesSwitchStaysOffAfterReopening() {
        Context app = RuntimeEnvironment.getApplication();
        Phone phone = AppOnPhone.boot();
        Intent settings = new Intent(app, SettingsActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        app.startActivity(settings);
        phone.settle();
        assertTrue(phone.screen(), phone.screen().contains("[x] Unter Fotos speichern"));
        phone.tap("Unter Fotos speichern");
        phone.back();
        app.startActivity(settings);
        phone.settle();
        assertTrue(phone.screen(), phone.screen().contains("[ ] Unter Fotos speichern"));
        assertFalse(Services.getPicturePreferences().isSavePicturesToGallery());
    }

    /**
     * "Unter Fotos speichern" switched off and on again asks for the storage permissions the camera checks (reading
     * and writing): allowed, the planner's photo is copied to the pictures folder and the media scanner is told.
     */
    @Test
    public void picturesSwitchAllowedCopiesThePlannersPhoto() {
        Context app = RuntimeEnvironment.getApplication();
        Phone phone = AppOnPhone.boot();
        phone.tap("Navigation");
        phone.tap("Offline-Einstellungen");
        phone.tap("Unter Fotos speichern");
        phone.tap("Unter Fotos speichern");
        assertTrue(Services.getPicturePreferences().isSavePicturesToGallery());
        phone.back();
        phone.tap("Tourenplaner");
        phone.tap("Bilder");
        phone.tap("Foto aufnehmen");
        assertNull(ShadowToast.getTextOfLatestToast());
        Intent scan = Shadows.shadowOf((android.app.Application) app).getBroadcastIntents().stream()
                .filter(b -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(b.getAction())).findFirst().orElse(null);
        assertNotNull("media scanner not told", scan);
        File copy = new File(scan.getData().getPath());
        assertTrue(copy.getPath(), copy.isFile() && copy.getParentFile().getParentFile()
                .equals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)));
    }
}
