package de.mirorix.iconnav;

import de.mirorix.navigation.NavigationItem;

/**
 * Forwards edit and delete actions from the list adapter to the fragment's current itemListener.
 * That listener is read on every call, so actions are dropped while none is attached.
 */
class NavigationListenerAdapter implements NavigationItemActionListener {
    final NavigationListFragment fragment;

    NavigationListenerAdapter(NavigationListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onEditItem(NavigationItem item) {
        if (fragment.itemListener != null) {
            fragment.itemListener.onEditItem(item);
        }
    }

    @Override
    public void onDeleteItem(NavigationItem item) {
        if (fragment.itemListener != null) {
            fragment.itemListener.onDeleteItem(item);
        }
    }
}
