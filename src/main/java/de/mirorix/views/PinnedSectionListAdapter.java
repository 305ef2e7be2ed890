/*
 * List adapter that also reports whether the item at a position is pinned.
 */
package de.mirorix.views;

import android.widget.ListAdapter;

public interface PinnedSectionListAdapter extends ListAdapter {
	boolean isItemViewPinned(final int position);
}
