package de.mirorix.api;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import de.mirorix.activities.AppOnPhone;
import de.mirorix.alpregio.Emsland.R;
import de.mirorix.application.Services;
import de.mirorix.objects.BasketType;
import de.mirorix.objects.TourOrPoi;

import java.util.ArrayList;

import device.DeviceContentResolver;
import device.Phone;
import stubserver.ReplacementServer;
import stubserver.TracingHandler;

/** J12: an upgrade migrates the older version's memo list; detail views are traced to the usage server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceContentResolver.class)
public class UpkeepTest {

    @Test
    public void upgradeMigratesOldMemosAndDetailViewsAreTraced() {
        AppOnPhone.freshProcess();
        ReplacementServer.start();
        Context app = RuntimeEnvironment.getApplication();
        // the phone holds an older version's data: a used install with its memo list "merkzettel"
        Services.getAppPreferences().setVirgin(false);
        ApiCache cache = ApiCache.getInstance(app);
        ArrayList<TourOrPoi> oldMemos = new ArrayList<>(cache.getListOois("1600002"));
        cache.writeTourOrPoiList("merkzettel", oldMemos);

        Phone phone = AppOnPhone.boot();
        Intent started;
        while ((started = AppOnPhone.nextStartedService()) != null) {
            if (started.getComponent().getClassName().equals(CompatibilityService.class.getName())) {
                Robolectric.buildService(CompatibilityService.class, started).create().startCommand(0, 1);
            }
        }
        // the conversion runs as a background job of the service
        for (int i = 0; i < 100 && !Services.getSearchPreferences().isLoadedCompatibility(); i++) {
            phone.settle();
            java.util.concurrent.locks.LockSupport.parkNanos(100_000_000L);
        }
        assertTrue(Services.getSearchPreferences().isLoadedCompatibility());
        assertTrue(BasketHelper.getBasketStore(app).isInBasket(oldMemos.get(0), BasketType.MEMOS.getId()));

        // detail views are sent in batches of 15 (or five minutes after the last batch)
        boolean traced = false;
        for (int poi = 1; poi <= 15 && !traced; poi++) {
            openDetails(phone, String.format("16000%02d", 1 + (poi - 1) % 11));
            phone.back();
            for (JsonObject e : TracingHandler.entries()) {
                traced |= e.get("aspect").getAsString().equals("detail") && e.get("ids").toString().contains("1600002");
            }
        }
        assertTrue(TracingHandler.entries().toString(), traced);
    }

    private static void openDetails(Phone phone, String poiId) {
        RuntimeEnvironment.getApplication().startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse(phone.top().getString(R.string.uri_scheme) + "://poi/" + poiId)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        phone.settle();
    }
}
