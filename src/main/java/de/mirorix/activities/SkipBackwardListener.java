/*
 * Click listener that calls the activity's seekMedia with -15000 to skip the media backward.
 */
package de.mirorix.activities;

import android.view.View;

class SkipBackwardListener implements View.OnClickListener {

  final DetailsTabActivity activity;


  SkipBackwardListener(DetailsTabActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(final View view) {
    activity.seekMedia(-15000);
  }
}
