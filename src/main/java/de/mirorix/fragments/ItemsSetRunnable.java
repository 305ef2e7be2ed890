/*
 * Runnable that replaces the fragment adapter's contents with its stored list; setItems copies
 * that list before handing the Runnable to runIfActive.
 */
package de.mirorix.fragments;

import java.util.List;

class ItemsSetRunnable implements Runnable {

    final DetailListFragment fragment;
    final List items;

    ItemsSetRunnable(DetailListFragment fragment, List items) {
        this.fragment = fragment;
        this.items = items;
    }

    @Override
    public void run() {
        fragment.adapter.replaceItems(items);
    }
}
