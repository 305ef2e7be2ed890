/*
 * Scroll listener used when there is no teaser listener: it ignores scroll positions and only
 * updates fast-scroll visibility on state changes.
 */
package de.mirorix.fragments;

import android.widget.AbsListView;

final class NoOpScrollListener implements AbsListView.OnScrollListener {
    @Override
    public void onScroll(
            AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // no-op
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        ScrollListeners.setFastScrollForState(view, scrollState);
    }
}
