package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for the Google Play services ads (AdMob) banner AdView. It fetches nothing: each loadAd
 * loads a plain blank ad (a grey box of the banner size reading "blank ad") into the view and
 * reports onAdLoaded to its listener.
 */
public class AdView extends FrameLayout {
	private String adUnitId;
	private AdSize adSize;
	private AdListener adListener;
	private boolean destroyed;

	public AdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public String getAdUnitId() {
		return adUnitId;
	}

	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
	}

	public AdSize getAdSize() {
		return adSize;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public AdListener getAdListener() {
		return adListener;
	}

	public void loadAd(AdRequest request) {
		new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (destroyed) {
					return;
				}
				if (getChildCount() == 0) {
					float dp = getResources().getDisplayMetrics().density;
					AdSize size = adSize != null ? adSize : AdSize.BANNER;
					addView(blankAd(getContext()), new LayoutParams((int) (size.getWidth() * dp), (int) (size.getHeight() * dp)));
				}
				if (adListener != null) {
					adListener.onAdLoaded();
				}
			}
		});
	}

	public void destroy() {
		destroyed = true;
		adListener = null;
	}

	/** The blank ad this stand-in serves. */
	static TextView blankAd(Context context) {
		TextView ad = new TextView(context);
		ad.setText("blank ad");
		ad.setGravity(Gravity.CENTER);
		ad.setTextColor(Color.DKGRAY);
		ad.setBackgroundColor(Color.LTGRAY);
		return ad;
	}
}
