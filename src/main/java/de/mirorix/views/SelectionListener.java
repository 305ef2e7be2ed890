package de.mirorix.views;

import de.mirorix.navigation.NavigationItem;

/**
 * NavigationButton calls this with the new index and the item at that index.
 */
public interface SelectionListener {

    /** Is called after item selection. */
    void onItemSelected(int index, NavigationItem selectedItem);

}
