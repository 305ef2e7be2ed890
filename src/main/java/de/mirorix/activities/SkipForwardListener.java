/*
 * Click listener that calls the activity's seekMedia with 15000 to skip the media forward.
 */
package de.mirorix.activities;

import android.view.View;

class SkipForwardListener implements View.OnClickListener {
  final DetailsTabActivity activity;


  SkipForwardListener(DetailsTabActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(final View view) {
    activity.seekMedia(15000);
  }
}
