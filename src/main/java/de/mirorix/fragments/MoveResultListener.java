/*
 * Handles the entry picked in the "move to" basket dialog. An entry with item id -1 opens the
 * new-list dialog and leaves the move to MoveCreateCallback. Any other entry's tree key is used
 * directly as the target basket id. The fragment, action mode and selected items are held here so
 * the move can finish the mode later.
 */
package de.mirorix.fragments;

import android.content.Intent;
import android.support.v7.view.ActionMode;

import de.mirorix.bundles.MenuTree;
import de.mirorix.framework.DialogAction;
import de.mirorix.framework.DialogActionListener;
import de.mirorix.framework.ItemSelectionIntents;

import java.util.List;

class MoveResultListener implements DialogActionListener {

    final DetailListFragment fragment;
    final ActionMode mode;
    final List items;

    MoveResultListener(DetailListFragment fragment, ActionMode mode, List items) {
        this.fragment = fragment;
        this.mode = mode;
        this.items = items;
    }

    @Override
    public boolean onDialogAction(int requestCode, DialogAction action, Intent intent) {
        if (action == DialogAction.ITEM_SELECTED) {
            final MenuTree menuTree = ItemSelectionIntents.getSelectedItem(intent);
            // Item id -1 is sent to the new-list dialog instead of being used as a basket; the
            // nested callback reaches these fields through this listener.
            if (menuTree.getItemId() == -1) {
                fragment.showNewListDialog(new MoveCreateCallback(this));
            } else {
                fragment.moveItems(mode, items, menuTree.getTreeKey());
            }
        }
        // Returns true for every action, including ones other than ITEM_SELECTED, which change
        // nothing.
        return true;
    }
}
