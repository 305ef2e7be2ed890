/*
 * Picks the scroll listener for a list and holds the fast-scroll rule that both listener kinds
 * share.
 */
package de.mirorix.fragments;

import android.widget.AbsListView;

import de.mirorix.tracing.TeaserScrollListener;

class ScrollListeners {
    /**
     * A null teaser listener gives the no-op variant, so fast-scroll handling applies either way.
     */
    static AbsListView.OnScrollListener createScrollListener(TeaserScrollListener scrollListener) {
        return scrollListener != null
                ? new ForwardingScrollListener(scrollListener)
                : new NoOpScrollListener();
    }

    /**
     * A fling keeps the fast-scroll thumb always visible, and idle turns that off. Touch scrolling
     * leaves the setting as it is, so the thumb stays shown from a fling until the list comes to
     * rest.
     */
    static void setFastScrollForState(AbsListView view, int scrollState) {
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                view.setFastScrollAlwaysVisible(false);
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                view.setFastScrollAlwaysVisible(true);
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
            default:
                break;
        }
    }
}
