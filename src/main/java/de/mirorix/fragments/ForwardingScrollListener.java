/*
 * Scroll listener that updates fast-scroll visibility on each scroll state change and passes every
 * scroll event on to a TeaserScrollListener.
 */
package de.mirorix.fragments;

import android.widget.AbsListView;

import de.mirorix.tracing.TeaserScrollListener;

final class ForwardingScrollListener implements AbsListView.OnScrollListener {
    final TeaserScrollListener delegate;

    ForwardingScrollListener(TeaserScrollListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onScroll(
            AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.delegate.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Fast-scroll visibility is updated before the delegate sees the state change.
        ScrollListeners.setFastScrollForState(view, scrollState);
        this.delegate.onScrollStateChanged(view, scrollState);
    }
}
