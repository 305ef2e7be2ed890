/*
 * Details action for a weather favorite marker. It opens WeatherDetailsPagerActivity with the
 * object id and the shown title only when an id exists. It checks hasObjectId rather than
 * hasValidObjectId, and without an id the tap does nothing.
 */
package de.mirorix.objects;

import android.content.Intent;

import de.mirorix.activities.BaseActivity;
import de.mirorix.activities.WeatherDetailsPagerActivity;

class WeatherFavoriteClickHandler implements Runnable {

	final WeatherFavorite favorite;
	final BaseActivity activity;

	WeatherFavoriteClickHandler(WeatherFavorite item, BaseActivity a) {
		favorite = item;
		activity = a;
	}

	@Override
	public void run() {
		if (favorite.hasObjectId()) {
			Intent intent = new Intent(activity, WeatherDetailsPagerActivity.class);
			intent.putExtra("OBJECT_ID", favorite.getObjectId());
			intent.putExtra("TITLE", favorite.getTitle());
			activity.startActivity(intent);
		}
	}
}
