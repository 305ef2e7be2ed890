package de.mirorix.activities;

import de.mirorix.sync.SyncResultListener;

class FavoritesSyncListener implements SyncResultListener {
  final FavoritesBasketsActivity activity;


  FavoritesSyncListener(FavoritesBasketsActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onResult(boolean firstTimeSynch) {
    // Passes the first-time-sync flag on to the activity's handler.
    FavoritesBasketsActivity.handleSyncResult(activity, firstTimeSynch);
  }
}
