/*
 * Adds the activity's ad view to its ad layout when an ad has loaded, but only if that layout
 * exists and has no child, so repeated loads never add the view twice.
 */
package de.mirorix.activities;

import com.google.android.gms.ads.AdListener;

class AdViewAttacher extends AdListener {

    final DetailListTabActivity activity;

    AdViewAttacher(final DetailListTabActivity activityPar) {
        super();
        activity = activityPar;
    }

    @Override
    public void onAdLoaded() {
        if (activity.adViewLayout != null && activity.adViewLayout.getChildCount() == 0) {
            activity.adViewLayout.addView(activity.adView);
        }
    }
}
