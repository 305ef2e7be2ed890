/*
 * On a click, resolves the string resource of the WeatherSymbol stored as the clicked view's tag
 * through the weather view's context and hands the text to the callback. A view without such a tag
 * fails the cast.
 */
package de.mirorix.views;

import android.view.View;

/** Callback when a weather symbol is selected. */
class WeatherClickListener implements View.OnClickListener {

    final WeatherView weatherView;
    final WeatherCallback callback;

    WeatherClickListener(WeatherView weatherView, WeatherCallback callback) {
        this.weatherView = weatherView;
        this.callback = callback;
    }

    @Override
    public void onClick(View view) {
        callback.onWeatherSelected(weatherView.context.getString(((WeatherSymbol) view.getTag())
                                                                       .getTextRes()));
    }

}
