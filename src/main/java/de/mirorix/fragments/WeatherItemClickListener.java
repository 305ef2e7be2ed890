/*
 * Copies the name of the weather entry picked in the weather view into the selection fragment's
 * search field, replacing whatever text was there.
 */
package de.mirorix.fragments;

import de.mirorix.views.WeatherCallback;

class WeatherItemClickListener implements WeatherCallback {
  final WeatherSelectionFragment fragment;

  WeatherItemClickListener(WeatherSelectionFragment fragment) {
    this.fragment = fragment;
  }

  @Override public void onWeatherSelected(String name) {
    fragment.searchField.setText(name);
  }
}
