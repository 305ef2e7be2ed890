/*
 * Passes connection-state events on to a details activity. On bind it selects the start tab and
 * refreshes the details fragment, and on connect it also reloads the data. On unbind it reopens
 * the details tab for the stored path. On disconnect it cancels any running load and then finishes
 * the activity.
 */
package de.mirorix.activities;

import android.app.Activity;

import de.mirorix.tools.ConnectionStateListener;
import de.mirorix.tools.GameNavigation;

class DetailsActionCallback implements ConnectionStateListener {

  final DetailsTabActivity activity;
  final String path;


  DetailsActionCallback(DetailsTabActivity activity, String path) {
    this.activity = activity;
    this.path = path;
  }

  @Override
  public void onBound() {
    activity.selectStartTab();
    activity.notifyDetailsFragment();
  }


  @Override
  public void onUnbound() {
    GameNavigation.openDetailsTab((Activity) activity, path);
  }

  @Override
  public void onConnecting() {
    activity.notifyDetailsFragment();
    activity.reloadData();
  }

  @Override
  public void onDisconnecting() {
    // The running load may be null; abort it before the activity finishes.
    if (activity.loadTask != null) {
      activity.loadTask.cancel(true);
    }
    activity.finish();
  }
}
