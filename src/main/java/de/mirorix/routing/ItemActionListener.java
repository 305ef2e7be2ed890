/*
 * Handles the choice made in the edit/delete dialog that WayListFragment shows for a single list
 * row, whose index is kept in position.
 */
package de.mirorix.routing;

import android.content.Intent;

import de.mirorix.framework.DialogAction;
import de.mirorix.framework.DialogActionListener;
import de.mirorix.framework.ItemSelectionIntents;

class ItemActionListener implements DialogActionListener {
    final WayListFragment owner;
    final int position;

    ItemActionListener(WayListFragment owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public boolean onDialogAction(int requestCode, DialogAction action, Intent results) {
        if (action == DialogAction.ITEM_SELECTED) {
            final int itemPosition = ItemSelectionIntents.getSelectedIndex(results);
            // The indices follow the item order built in showItemMenu: 0 opens the editor and 1
            // removes the way, while any other index does nothing.
            switch (itemPosition) {
            case 0: // edit
                owner.openWayEditor(position);
                break;
            case 1: // delete
                owner.removeWay(position);
                break;
            }
        }
        // The action is reported as handled whatever was chosen.
        return true;
    }
}
