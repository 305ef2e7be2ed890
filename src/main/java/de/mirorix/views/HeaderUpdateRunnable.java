package de.mirorix.views;

import android.view.View;

/**
 * Rebuilds the pinned header for the current scroll position without a scroll event.
 */
class HeaderUpdateRunnable implements Runnable {
	final PinnedSectionListView listView;

	HeaderUpdateRunnable(PinnedSectionListView listView) {
		this.listView = listView;
	}

	@Override
	public void run() {
		int firstVisiblePosition = listView.getFirstVisiblePosition();
		int pinnedHeaderPosition = listView
				.findPreviousPinnedPosition(firstVisiblePosition);

		if (pinnedHeaderPosition != -1) {
			// When the first visible item is the section itself, the offset follows its scroll. A
			// child top of -10 gives an offset of 10.
			if (firstVisiblePosition == pinnedHeaderPosition) { // is this a
																// section view
																// or a regular
																// one
				listView.inflatePinnedHeader(firstVisiblePosition);
				// the first visible item is the first child view
				View firstView = listView
						.getChildAt(0);
				listView.pinnedOffset = (firstView == null) ? 0
						: -firstView.getTop();
			} else {
				// For a regular item, pinnedOffset keeps its previous value.
				listView.inflatePinnedHeader(pinnedHeaderPosition);
			}
		}
	}
}
