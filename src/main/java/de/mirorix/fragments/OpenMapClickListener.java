/*
 * Click handler for the map button. It only asks the host listener to clear its route, and does
 * nothing once the fragment is detached.
 */
package de.mirorix.fragments;

import android.view.View;

class OpenMapClickListener implements View.OnClickListener {
  final LocationSelectionFragment fragment;

  OpenMapClickListener(LocationSelectionFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View view) {
    if (fragment.listener != null) {
      fragment.listener.clearRoute();
    }
  }
}
