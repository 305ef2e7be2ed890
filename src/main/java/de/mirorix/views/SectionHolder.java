package de.mirorix.views;

import android.view.View;

/**
 * Pairs the pinned header view with its adapter position so the listeners can tell which section
 * is pinned.
 */
class SectionHolder {

	/**
	 * The pinned header view for the {@link PinnedSectionListView}.
	 */
	public View view;

	/**
	 * The position of the pinned header view for the
	 * {@link PinnedSectionListView}.
	 */
	public int position;
}
