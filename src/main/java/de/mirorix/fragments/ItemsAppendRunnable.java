/*
 * Runnable that passes its stored collection to the fragment adapter's removeItems;
 * addItemsAndHighlights builds it and hands it to runIfActive.
 */
package de.mirorix.fragments;

import java.util.Collection;

class ItemsAppendRunnable implements Runnable {

    final DetailListFragment fragment;
    final Collection items;

    ItemsAppendRunnable(DetailListFragment fragment, Collection items) {
        this.fragment = fragment;
        this.items = items;
    }

    @Override
    public void run() {
        fragment.adapter.removeItems(items);
    }
}
