package com.google.android.gms.ads;

/**
 * Stand-in for the Google Play services ads (AdMob) AdListener. Only the callbacks the app overrides.
 * The ads stand-in serves a blank ad: every load ends in onAdLoaded.
 */
public abstract class AdListener {
	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}
}
