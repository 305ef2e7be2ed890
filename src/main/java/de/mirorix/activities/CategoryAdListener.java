/*
 * When an ad has loaded, the activity's ad view is made visible if it exists and is still GONE; a
 * view that is INVISIBLE is left as it is.
 */
package de.mirorix.activities;

import android.view.View;

import com.google.android.gms.ads.AdListener;

class CategoryAdListener extends AdListener {
   final CategoryChooserActivity activity;

   CategoryAdListener(CategoryChooserActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onAdLoaded() {
      if(this.activity.adView != null && this.activity.adView.getVisibility() == View.GONE) {
         this.activity.adView.setVisibility(View.VISIBLE);
      }

   }
}
