/*
 * A tap on a list row opens the way point editor of WayListFragment at that row's position.
 */
package de.mirorix.routing;

import android.view.View;
import android.widget.AdapterView;

class WayItemClickListener implements AdapterView.OnItemClickListener {
    final WayListFragment owner;

    WayItemClickListener(WayListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        owner.openWayEditor(position);
    }
}
