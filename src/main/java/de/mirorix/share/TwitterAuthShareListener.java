/*
 * Waits for login before sharing: once authorization succeeds, it shares the stored item through
 * the manager. Errors are ignored here.
 */
package de.mirorix.share;

import de.mirorix.objects.DetailedTourOrPoi;

class TwitterAuthShareListener implements ShareStatusListener {

	final TwitterShareManager	manager;
	final DetailedTourOrPoi		poi;

	TwitterAuthShareListener(final TwitterShareManager tw_manager, final DetailedTourOrPoi poi) {
		manager = tw_manager;

		this.poi = poi;
	}

	@Override
	public void onSuccess(final String pMessage) {
		manager.sharePoi(poi);
	}

	@Override
	public void onError(final String pMessage) {

	}
}
