/*
 * Maps drag results of the way list onto WayListFragment: a drop reported with only an index
 * removes that way, and a drop with a new position moves it there.
 */
package de.mirorix.routing;

import de.mirorix.util.DropListener;

class WayListDragListener implements DropListener {
    final WayListFragment owner;
    WayListDragListener(WayListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onItemDropped(int index) {
        owner.removeWay(index);
    }

    @Override
    public void onItemDroppedAt(int position, int newPosition) {
        owner.moveWay(position, newPosition);
    }
}
