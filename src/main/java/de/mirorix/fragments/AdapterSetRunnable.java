/*
 * Runnable that passes its stored collection to the fragment adapter's addItems;
 * setItemsAndHighlights builds it with its second collection and hands it to runIfActive.
 */
package de.mirorix.fragments;

import java.util.Collection;

class AdapterSetRunnable implements Runnable {

    final DetailListFragment fragment;
    final Collection items;

    AdapterSetRunnable(DetailListFragment fragment, Collection items) {
        this.fragment = fragment;
        this.items = items;
    }

    @Override
    public void run() {
        fragment.adapter.addItems(items);
    }
}
