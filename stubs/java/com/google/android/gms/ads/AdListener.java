package com.google.android.gms.ads;

/**
 * Stand-in for the Google Play services ads (AdMob) AdListener. Only the callbacks the app overrides.
 * The ads stand-in serves no ad: every load ends in onAdFailedToLoad.
 */
public abstract class AdListener {
	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}
}
