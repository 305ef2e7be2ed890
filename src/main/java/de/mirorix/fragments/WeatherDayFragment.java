/*
 * Shows one day's weather forecast. Header fields hold the date, location and temperatures, and
 * below them a list holds wind, precipitation, snowfall and snow-line rows followed by one view
 * per forecast period. onCreateView looks up the views, then restores the day from saved state or
 * else from the arguments, under the key weatherDay, and binds it when one is found.
 * onSaveInstanceState writes the day back under the same key.
 */
package de.mirorix.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.bundles.WeatherDay;
import de.mirorix.bundles.WeatherPeriod;
import de.mirorix.views.KeyValueRowView;
import de.mirorix.views.WeatherItemView;

public class WeatherDayFragment extends Fragment {

  private TextView dateView;
  private TextView locationView;
  private TextView maxTemperatureView;
  private TextView minTemperatureView;
  private LinearLayout periodLayout;
  private WeatherDay weatherDay;

  private View createPeriodView(Context context, WeatherPeriod period) {
    WeatherItemView result = new WeatherItemView(context);
    result.setTime(period.getTime());
    result.setForecast(period.getForecast());
    result.setForecastImage(period.getForecastImage());
    result.setWeatherValues(period.getWeatherValues());
    return result;
  }

  /**
   * The key is a string resource and the value is raw text. The row uses the activity as its
   * context, so the fragment must be attached.
   */
  private KeyValueRowView createRow(int keyResId, String value) {
    KeyValueRowView view = new KeyValueRowView(getActivity());
    view.setKeyText(keyResId);
    view.setValueText(value);
    return view;
  }

  private void bindDay(WeatherDay weatherDay) {
    dateView.setText(weatherDay.getDate());
    locationView.setText(weatherDay.getLocation());
    maxTemperatureView.setText(weatherDay.getMaxTemperature());
    minTemperatureView.setText(weatherDay.getMinTemperature());

    // The layout is cleared before refilling, so binding again does not duplicate rows.
    periodLayout.removeAllViews();

    // Wind is the only row with an image and more-info text.
    KeyValueRowView wind = createRow(R.string.Wind, weatherDay.getWind());
    wind.setImage(weatherDay.getWindImage());
    wind.setMoreInfoText(weatherDay.getWindInfo());
    periodLayout.addView(wind);

    periodLayout.addView(createRow(R.string.Niederschlag, weatherDay.getPrecipitation()));
    periodLayout.addView(createRow(R.string.Schneefall, weatherDay.getSnowfall()));
    periodLayout.addView(createRow(R.string.Schneefallgrenze, weatherDay.getSnowLine()));

    // The periods follow the four fixed rows, in the order getPeriods returns them.
    for (WeatherPeriod period : weatherDay.getPeriods()) {
      View view = createPeriodView(getActivity(), period);
      periodLayout.addView(view);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_weather_day, container, false);
    dateView = (TextView) view.findViewById(R.id.weather_date);
    locationView = (TextView) view.findViewById(R.id.weather_location);
    maxTemperatureView = (TextView) view.findViewById(R.id.weather_max_temperature);
    minTemperatureView = (TextView) view.findViewById(R.id.weather_min_temperature);
    periodLayout = (LinearLayout) view.findViewById(R.id.weather_period_layout);

    // Saved state wins over the arguments, so a recreated fragment shows the day it last held.
    // With neither source, the field keeps its current value and is bound only if it is non-null.
    if (savedInstanceState != null) {
      weatherDay = (WeatherDay) savedInstanceState.getParcelable("weatherDay");
    } else if (getArguments() != null) {
      weatherDay = (WeatherDay) getArguments().getParcelable("weatherDay");
    }
    if (weatherDay != null) {
      bindDay(weatherDay);
    }
    return view;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    // A null day is stored as null, so on restore nothing is bound.
    outState.putParcelable("weatherDay", weatherDay);
    super.onSaveInstanceState(outState);
  }
}
