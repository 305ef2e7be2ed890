/*
 * Runs after the tour files are prepared: it builds the multi-attachment send intent for the item
 * and starts it from the builder's activity.
 */
package de.mirorix.share;

import android.content.Intent;

import de.mirorix.objects.DetailedTourOrPoi;

class ShareIntentCallback implements com.drasator.common.TaskCallback {

	final ShareIntentBuilder		builder;
	final DetailedTourOrPoi		poi;

	ShareIntentCallback(final ShareIntentBuilder intent_builder, final DetailedTourOrPoi poi) {
		builder = intent_builder;
		this.poi = poi;
	}

	@Override
	public void onComplete() {

		final Intent shareIntent = builder.createSendIntent(poi);
		builder.activity.startActivity(shareIntent);
	}
}
