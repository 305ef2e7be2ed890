/*
 * Sets the way type from the selected item, whose uri must equal an enum constant name such as
 * FlatWay; valueOf throws IllegalArgumentException for any other string.
 */
package de.mirorix.routing;

import de.mirorix.navigation.NavigationItem;
import de.mirorix.views.SelectionListener;

class NavigationTypeListener implements SelectionListener {
    final WayOptionsFragment owner;

    NavigationTypeListener(WayOptionsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onItemSelected(int position, NavigationItem item) {
        owner.setWayType(WayType.valueOf(item.getUri()));
    }
}
