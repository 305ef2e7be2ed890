/*
 * Confirm-button handler that sends the search field's current text to the selection fragment's
 * listener, and does nothing while no listener is attached.
 */
package de.mirorix.fragments;

import android.view.View;

class WeatherConfirmClickListener implements View.OnClickListener {
  final WeatherSelectionFragment fragment;

  WeatherConfirmClickListener(WeatherSelectionFragment fragment) {
    this.fragment = fragment;
  }

  @Override public void onClick(View v) {
    if (fragment.listener != null) {
      fragment.listener.onWeatherConfirmed(fragment.searchField.getText().toString());
    }
  }
}
