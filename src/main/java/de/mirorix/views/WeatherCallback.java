/*
 * Receives the text of the weather symbol the user picked.
 */
package de.mirorix.views;

public interface WeatherCallback {

    void onWeatherSelected(String text);

}
