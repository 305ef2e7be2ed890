/*
 * Posted after the list contents change, to put a remembered item back at its earlier pixel offset
 * from the top of the list. A null item, left when no position was captured, leaves the scroll
 * alone.
 */
package de.mirorix.fragments;

import de.mirorix.objects.TourOrPoi;

class ScrollRestorer implements Runnable {

    final DetailListFragment fragment;
    final TourOrPoi poi;
    final int scrollOffset;

    ScrollRestorer(DetailListFragment fragment, TourOrPoi poi, int scrollOffset) {
        this.fragment = fragment;
        this.poi = poi;
        this.scrollOffset = scrollOffset;
    }

    @Override
    public void run() {
        if (poi != null) {
            // indexOfItem finds the item in the new contents, so the restored position follows the
            // item even if rows before it changed.
            fragment.getListView().setSelectionFromTop(fragment.adapter.indexOfItem(poi), scrollOffset);
        }
    }
}
