package de.mirorix.saveoffline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.mirorix.activities.AppOnPhone;
import de.mirorix.activities.DetailListTabActivity;
import de.mirorix.activities.DetailsTabActivity;
import de.mirorix.activities.OfflineEntriesActivity;
import device.Phone;

/** A POI saved offline from its details with its images and audio; the open details and the offline contents list show it. */
@RunWith(RobolectricTestRunner.class)
public class SaveContentOfflineTest {

    @Test
    public void poiIsSavedWithItsFilesAndListed() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Phone phone = AppOnPhone.boot();
        phone.tap("Entdecken");
        phone.tap("Ausflugsziele");
        phone.tap("Clemenswerth Palace");
        phone.tap("Abbrechen");   // not now: the audio commentary download
        DetailsTabActivity details = AppOnPhone.top(phone, DetailsTabActivity.class);

        // the phone runs the SaveOfflineService: the progress screen binds it and starts the download on it
        phone.tap("Mehr");
        phone.tap("Offline speichern");
        phone.tap("ok");
        for (int i = 0; i < 20 && phone.top() instanceof SaveOfflineActivity; i++) {
            Thread.sleep(500);
            phone.settle();
        }

        // the SAVED_OFFLINE broadcast updated the open details page
        assertEquals(details, phone.top());
        assertTrue(phone.screen(), phone.screen().contains("Offline gespeichert"));
        OfflineEntryManager store = new OfflineEntryManager(app);
        store.open();
        assertTrue(store.getOoiEntryIds().contains("1600001"));
        android.database.Cursor files = OfflineDatabase.openDatabase().getDatabase().rawQuery("select count(*) from file_reference", null);
        files.moveToFirst();
        assertTrue("files " + files.getInt(0), files.getInt(0) >= 3);
        files.close();
        store.close();

        // the offline contents list (as the settings screen opens it)
        app.startActivity(new Intent(app, OfflineEntriesActivity.class).putExtra("type", "ooi").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        phone.settle();
        assertTrue(phone.screen(), phone.top() instanceof DetailListTabActivity);
        assertTrue(phone.screen(), phone.texts().contains("Offline Inhalte") && phone.texts().contains("Clemenswerth Palace"));
    }
}
