/*
 * A long press on a list row shows the edit/delete menu for that row, and returning true consumes
 * the press.
 */
package de.mirorix.routing;

import android.view.View;
import android.widget.AdapterView;

class WayItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final WayListFragment owner;
    WayItemLongClickListener(WayListFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        owner.showItemMenu(position);
        return true;
    }
}
