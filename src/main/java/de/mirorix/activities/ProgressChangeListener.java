/*
 * Moves the media player to a new progress value, but only for changes made by the user and only
 * once a player connection exists.
 */
package de.mirorix.activities;

import de.mirorix.views.OnProgressChangedListener;

class ProgressChangeListener implements OnProgressChangedListener {

  final DetailsTabActivity activity;

  ProgressChangeListener(DetailsTabActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onProgressChanged(final int progress, final boolean fromUser) {
    if (fromUser && activity.mediaPlayerConnection != null) {
      activity.mediaPlayerConnection.seekTo(progress);
    }
  }
}
