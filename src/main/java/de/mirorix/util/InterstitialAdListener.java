/*
 * Ad listener that shows the holder's interstitial ad as soon as it has loaded, and only logs the
 * error code when loading fails.
 */
package de.mirorix.util;

import com.google.android.gms.ads.AdListener;

class InterstitialAdListener extends AdListener {
	final FullscreenAdManager holder;

	InterstitialAdListener(FullscreenAdManager holder) {
		this.holder = holder;
	}

	@Override
	public void onAdFailedToLoad(int errorCode) {
		DebugLog.error(this.getClass(), "Failed to receive. Error code: " + errorCode);
	}

	@Override
	public void onAdLoaded() {
		holder.interstitialAd.show();
	}
}
