/*
 * Each time a search text is entered, cancels any geocoding task still held by the favorites
 * activity and starts a new one for that text. The activity is used for both constructor
 * arguments, and the result dialog gets the "select" title.
 */
package de.mirorix.activities;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.geocoding.AddressGeocodingTask;
import de.mirorix.views.TitleCallback;

class WeatherFavoriteSearchListener implements TitleCallback {

    final WeatherFavoritesActivity favoritesActivity;

    WeatherFavoriteSearchListener(final WeatherFavoritesActivity mThis) {
        this.favoritesActivity = mThis;
    }

    @Override
    public void onTitleSet(final String title) {
        if (favoritesActivity.geocoder != null) {
            // cancel(false) does not interrupt a task that is already running.
            favoritesActivity.geocoder.cancel(false);
        }
        // Stored on the activity, so the next search can cancel this one.
        favoritesActivity.geocoder = new AddressGeocodingTask(
                favoritesActivity, favoritesActivity);
        favoritesActivity.geocoder.setTitleRes(R.string.Auswaehlen).execute(new String[]{title});
    }
}
