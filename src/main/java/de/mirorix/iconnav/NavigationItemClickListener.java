/*
 * On click, asks the owning EditableListItemViewHolder's action listener to delete the bound
 * NavigationItem. The listener is read on each click, so nothing happens while it is null.
 */
package de.mirorix.iconnav;

import android.view.View;

import de.mirorix.navigation.NavigationItem;

class NavigationItemClickListener implements View.OnClickListener {

    final EditableListItemViewHolder host;
    final NavigationItem item;

    NavigationItemClickListener(EditableListItemViewHolder host, NavigationItem item) {
        this.host = host;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        if (host.actionListener != null) {
            host.actionListener.onDeleteItem(item);
        }
    }
}
