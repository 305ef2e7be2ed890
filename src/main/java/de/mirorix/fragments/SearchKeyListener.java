package de.mirorix.fragments;

import android.view.KeyEvent;
import android.view.View;

/**
 * Starts geocoding when Enter is pressed in the address field.
 */
class SearchKeyListener implements View.OnKeyListener {
  final LocationSelectionFragment fragment;

  SearchKeyListener(LocationSelectionFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public boolean onKey(View view, int keyCode, KeyEvent event) {

    // If the event is a key-down event on the "enter" button
    if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
      // Perform action on key press
      fragment.geocodeAddress();
    }
    // Returning false leaves the key event unconsumed, so the field still receives Enter and the
    // matching key-up.
    return false;
  }
}
