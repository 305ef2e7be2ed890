/*
 * Click handler that passes a tap to the location-selection fragment so it uses the current
 * position.
 */
package de.mirorix.fragments;

import android.view.View;

class CurrentPositionClickListener implements View.OnClickListener {
  final LocationSelectionFragment fragment;

  CurrentPositionClickListener(LocationSelectionFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View view) {
    fragment.useCurrentLocation();
  }
}
