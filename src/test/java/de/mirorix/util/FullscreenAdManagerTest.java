package de.mirorix.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.LinearLayout;

import de.mirorix.activities.DetailListTabActivity;
import de.mirorix.activities.GMapActivity;
import de.mirorix.alpregio.Emsland.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** J38: the banner and the every-tenth-time interstitial, through the ads stand-in that serves no ad. */
@RunWith(RobolectricTestRunner.class)
public class FullscreenAdManagerTest {

    @Test
    public void bannerAndEveryTenthInterstitialWithoutAnAd() {
        // the map counts its openings; the tenth requests an interstitial and starts the count again
        for (int i = 1; i <= 10; i++) {
            GMapActivity map = Robolectric.buildActivity(GMapActivity.class).create().get();
            ShadowLooper.idleMainLooper();
            assertEquals(i % 10, map.getPreferences(Context.MODE_PRIVATE).getInt("AdsFullscreenManagerLaunchCounter", -1));
            map.finish();
        }

        // the list's banner stays empty while no ad is served
        DetailListTabActivity list = Robolectric.buildActivity(DetailListTabActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(0, ((LinearLayout) list.findViewById(R.id.detailListAdViewLayout)).getChildCount());
    }
}
