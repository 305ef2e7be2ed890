package com.google.android.gms.ads;

/**
 * Stand-in for the Google Play services ads (AdMob) AdRequest: an empty request built by its Builder.
 */
public final class AdRequest {
	/** The request was fine, but no ad was there to serve. */
	public static final int ERROR_CODE_NO_FILL = 3;

	AdRequest() {
	}

	public static final class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
