package de.mirorix.activities;

import de.mirorix.views.OnProgressChangeListener;

class ProgressChangeListener implements OnProgressChangeListener {

  final DetailsTabActivity activity;

  ProgressChangeListener(DetailsTabActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onProgressChanged(final int progress, final boolean fromUser) {
    // Only user drags seek, since progress set by code is ignored, and player may still be null.
    if (fromUser && activity.player != null) {
      activity.player.seekTo(progress);
    }
  }
}
