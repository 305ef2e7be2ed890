package de.mirorix.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.api.BasketHelper;
import de.mirorix.api.FavoriteManager;
import de.mirorix.fragments.DetailListFragment;
import de.mirorix.api.BasketEntry;
import de.mirorix.objects.BasketType;

import java.util.ArrayList;
import java.util.List;

import device.DeviceContentResolver;
import device.Phone;

/** J11: a tour added to the memo list from its details, shown in that basket; a new basket created. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceContentResolver.class)
public class FavoritesTest {

    @Test
    public void addFromDetailsShowInBasketCreateBasket() {
        Phone phone = AppOnPhone.boot();
        RuntimeEnvironment.getApplication().startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse(phone.top().getString(R.string.uri_scheme) + "://tour/1500001")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        phone.settle();
        DetailsTabActivity details = AppOnPhone.top(phone, DetailsTabActivity.class);
        phone.tap("Mehr");
        phone.tap("Zum Merkzettel hinzufuegen");
        FavoriteManager baskets = BasketHelper.getBasketStore(details);
        assertTrue(baskets.isInBasket(details.getDetails(), BasketType.MEMOS.getId()));
        phone.back();

        phone.tap("Favoriten");
        phone.tap("Favoriten");
        phone.tap("Merkzettel");
        DetailListTabActivity memos = AppOnPhone.top(phone, DetailListTabActivity.class);
        // the memo list in sections: the "Touren" header, then the tour
        List<String> shown = AppOnPhone.ids(AppOnPhone.items((DetailListFragment) memos.getCurrentFragment()));
        assertEquals(shown.indexOf("Touren") + 1, shown.indexOf("1500001"));
        phone.back();

        phone.tap("Neu");
        phone.type("Radtouren");
        phone.tap("Erstellen");
        assertTrue(titles(baskets).contains("Radtouren"));
        assertTrue(phone.texts().contains("Radtouren"));
    }

    private static List<String> titles(FavoriteManager baskets) {
        List<String> titles = new ArrayList<>();
        for (BasketEntry b : baskets.getAllBaskets()) {
            titles.add(b.getDisplayName());
        }
        return titles;
    }
}
