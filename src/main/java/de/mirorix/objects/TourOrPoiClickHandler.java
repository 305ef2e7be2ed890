/*
 * Runnable that opens the matching screen for a tapped tour or point. Tracks go through
 * TrackingUtil. Comments open details for the object they point to. Geo games open the game, and
 * every other type opens DetailsTabActivity for the item itself.
 */
package de.mirorix.objects;

import android.app.Activity;
import android.content.Intent;

import de.mirorix.activities.BaseActivity;
import de.mirorix.activities.DetailsTabActivity;
import de.mirorix.tools.GameNavigation;
import de.mirorix.tracking.TrackingUtil;

class TourOrPoiClickHandler implements Runnable {

	final TourOrPoi poi;
	final BaseActivity activity;

	TourOrPoiClickHandler(TourOrPoi tourOrPoi, BaseActivity a) {
		poi = tourOrPoi;
		activity = a;
	}

	private void startDetailsActivity(TourOrPoi or) {
		Intent intent = new Intent(activity, DetailsTabActivity.class);
		intent.putExtra("headerText", or.getTitle());
		intent.putExtra("ooi", or);
		activity.startActivity(intent);
	}

	@Override
	public void run() {
		switch (poi.getType()) {
			case TRACK:
				TrackingUtil.openTrackingOrDetails((Activity) activity, poi);
				break;
			case COMMENT:
				// Shows the comment's related object, so both the header text and the "ooi" extra
				// come from that object and not from the comment.
				startDetailsActivity(poi.getComment().getRelatedOoi());
				break;
			case GEOGAME:
				// The cast needs GEOGAME items to be GeoGame instances.
				GameNavigation.openGame(activity, (GeoGame) poi);
				break;

			default:
				startDetailsActivity(poi);
				break;
		}
	}
}
