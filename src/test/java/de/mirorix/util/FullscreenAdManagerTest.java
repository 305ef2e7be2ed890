package de.mirorix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;

import de.mirorix.activities.DetailListTabActivity;
import de.mirorix.activities.GMapActivity;
import de.mirorix.alpregio.Emsland.R;
import de.mirorix.routing.RouteTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The banner and the every-tenth-time interstitial, through the ads stand-in that serves a blank ad. */
@RunWith(RobolectricTestRunner.class)
public class FullscreenAdManagerTest {

    @Test
    public void bannerAndEveryTenthInterstitial() {
        // the map counts its openings; the tenth loads an interstitial, shows it and starts the count again
        for (int i = 1; i <= 10; i++) {
            GMapActivity map = Robolectric.buildActivity(GMapActivity.class).create().get();
            ShadowLooper.idleMainLooper();
            assertEquals(i % 10, map.getPreferences(Context.MODE_PRIVATE).getInt("AdsFullscreenManagerLaunchCounter", -1));
            Dialog ad = ShadowDialog.getLatestDialog();
            if (i < 10) {
                assertNull("an interstitial at opening " + i, ad);
            } else {
                assertTrue("no interstitial", ad != null && ad.isShowing());
                RouteTestSupport.tapText(ad.getWindow().getDecorView(), "Close ad");
                assertFalse(ad.isShowing());
            }
            map.finish();
        }

        // the list's banner shows once the ad has loaded
        DetailListTabActivity list = Robolectric.buildActivity(DetailListTabActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        LinearLayout banner = list.findViewById(R.id.detailListAdViewLayout);
        assertEquals(1, banner.getChildCount());
        assertTrue(banner.getChildAt(0) instanceof AdView);
    }
}
