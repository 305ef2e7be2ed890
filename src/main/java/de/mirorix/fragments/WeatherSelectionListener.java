/*
 * Host hook that receives the weather description the user confirms.
 */
package de.mirorix.fragments;

public interface WeatherSelectionListener {
  public void onWeatherConfirmed(String description);
}
