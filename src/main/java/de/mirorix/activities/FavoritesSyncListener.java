/*
 * Passes the boolean result of a sync callback on to the favourites activity's pending-reload
 * handling.
 */
package de.mirorix.activities;

import de.mirorix.sync.BooleanCallback;

class FavoritesSyncListener implements BooleanCallback {
  final FavoritesBasketsActivity activity;


  FavoritesSyncListener(FavoritesBasketsActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onResult(boolean firstTimeSynch) {
    activity.handlePendingReload(firstTimeSynch);
  }
}
