/*
 * Loads the weather for one category id in the background and shows it as one tab per forecast
 * day. loadWeather asks the API cache with no address. onWeatherLoaded then shows a connection
 * hint when nothing came back and an error dialog when the data is invalid. When the data is
 * valid, it builds one tab for each day, backed by WeatherDayFragment.
 */
package de.mirorix.activities;

import android.location.Address;
import android.os.Bundle;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.api.ApiCache;
import de.mirorix.bundles.WeatherDay;
import de.mirorix.framework.ActivityProgressTask;
import de.mirorix.fragments.WeatherDayFragment;
import de.mirorix.objects.Weather;
import de.mirorix.ui.TabDescriptor;

class WeatherLoadTask extends ActivityProgressTask {
    final WeatherDetailsPagerActivity weatherActivity;

    WeatherLoadTask(final WeatherDetailsPagerActivity mThis, final BaseActivity activity) {
        super(activity);
        weatherActivity = mThis;
    }

    protected Weather loadWeather(final String... categoryIds) {
        Weather weather = null;
        // A null first id skips the request, and the null result leads to the connection hint
        // dialog.
        if (categoryIds[0] != null) {
            weather = ApiCache.getInstance(weatherActivity).getWeather(categoryIds[0], (Address) null);
        }
        return weather;
    }

    @Override
    protected void onPrepare() {
        weatherActivity.finish();
    }

    protected void onWeatherLoaded(final Weather result) {
        // Runs the base class's post-execute handling before showing the outcome.
        super.onPostExecute(result);
        if (result == null) {
            weatherActivity.showInfoDialog(R.string.Hinweis,
                    R.string.Die_Daten_konnten_nicht_geladen_werden__bitte_ueberpruefen_Sie_Ihre_Internetverbindung_);
        } else {
            if (result.isValid()) {
                // One tab for each reported day; for example, three days give tabs for days 0, 1
                // and 2, and zero days pass an empty array.
                TabDescriptor[] tabDescriptors = new TabDescriptor[result.getCountOfDays()];
                for (int i = 0; i < tabDescriptors.length; i++) {
                    WeatherDay forecast = new WeatherDay(result
                            .getLocation(), result.getDay(i));
                    Bundle weatherDayForecastBundle = new Bundle();
                    weatherDayForecastBundle.putParcelable("weatherDay", forecast);
                    // The forecast title is used both as the tab's identifier and as its label,
                    // and the fragment reads the day from the "weatherDay" argument.
                    tabDescriptors[i] = new TabDescriptor(forecast.getTitle(),
                            forecast.getTitle(),
                            WeatherDayFragment.class,
                            weatherDayForecastBundle);
                }
                weatherActivity.addTabs(tabDescriptors);
            } else {
                weatherActivity.showInfoDialog(R.string.Hinweis,
                        R.string.Beim_Laden_der_Daten_trat_ein_Fehler_auf_);
            }
        }
    }

    @Override
    protected Object doInBackground(final Object[] params) {
        // The task must be started with a String array; any other array type fails this cast.
        return loadWeather((String[]) params);
    }

    @Override
    protected void onPostExecute(final Object result) {
        onWeatherLoaded((Weather) result);
    }
}
