/*
 * Turns a two-way selection into the round-tour option: position 1 sets it to true, and any other
 * position sets it to false.
 */
package de.mirorix.routing;

import de.mirorix.navigation.NavigationItem;
import de.mirorix.views.SelectionListener;

class NavigationToggleListener implements SelectionListener {
    final WayOptionsFragment owner;

    NavigationToggleListener(WayOptionsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onItemSelected(int position, NavigationItem item) {
        owner.setOption(position == 1);
    }
}
