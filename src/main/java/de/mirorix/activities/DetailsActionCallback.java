package de.mirorix.activities;

import android.app.Activity;

import de.mirorix.views.ActionCallback;
import de.mirorix.tools.GameNavigation;

class DetailsActionCallback implements ActionCallback {

  final DetailsTabActivity activity;
  final String path;


  DetailsActionCallback(DetailsTabActivity activity, String path) {
    this.activity = activity;
    this.path = path;
  }

  @Override
  public void onBound() {
    activity.refreshTabs();
    activity.updateViews();
  }


  @Override
  public void onUnbound() {
    // Losing the binding reopens the details tab for the same path.
    GameNavigation.openDetailsTab((Activity) activity, path);
  }

  @Override
  public void onConnecting() {
    activity.updateViews();
    activity.refreshDetails();
  }

  @Override
  public void onDisconnecting() {
    // The pending operation may be null; abort it before the activity finishes.
    if (activity.pendingOperation != null) {
      activity.pendingOperation.abort();
    }
    activity.finish();
  }
}
