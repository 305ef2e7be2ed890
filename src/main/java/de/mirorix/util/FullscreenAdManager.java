/*
 * Counts constructions in the activity's private preferences and, on each tenth, starts loading an
 * interstitial ad whose events go to an InterstitialAdListener; the counter then restarts at zero.
 */
package de.mirorix.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Dieser Manager zeigt in regelmäßigen abständen, wenn eine bestimmte Anzahl
 * von Aktivitäten stattgefunden hat, ein Fullscreen Advertisement an.
 *
 */
public class FullscreenAdManager {
    /**
     * Stays null unless this construction reached the threshold.
     */
    InterstitialAd interstitialAd = null;

    public FullscreenAdManager(Activity activity) {
        SharedPreferences preferences = activity.getPreferences(Context.MODE_PRIVATE);
        long counter = preferences.getInt("AdsFullscreenManagerLaunchCounter", 0) + 1;
        // Nine stored launches plus this one reach 10.
        if (counter >= 10) {
            loadInterstitialAd(activity);
            counter = 0;
        }
        // commit() writes synchronously, so the new count is saved before the constructor returns.
        preferences.edit().putInt("AdsFullscreenManagerLaunchCounter", (int) counter).commit();
    }

    private void loadInterstitialAd(Activity activity) {
        this.interstitialAd = new InterstitialAd(activity);
        this.interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        this.interstitialAd.setAdListener(new InterstitialAdListener(this));
        AdRequest adRequest = new AdRequest.Builder().build();
        this.interstitialAd.loadAd(adRequest);
    }
}
