/*
 * Handles the answer of a delete confirmation dialog for a list of items, deleting them through
 * the owner fragment and closing the action mode that started the dialog.
 */
package de.mirorix.fragments;

import android.content.Intent;
import android.support.v7.view.ActionMode;

import de.mirorix.framework.DialogAction;
import de.mirorix.framework.DialogActionListener;

import java.util.List;

class DeleteConfirmListener implements DialogActionListener {
    final DetailListFragment owner;
    final List items;
    final ActionMode actionMode;

    DeleteConfirmListener(DetailListFragment owner, List items, ActionMode actionMode) {
        this.owner = owner;
        this.items = items;
        this.actionMode = actionMode;
    }

    @Override
    public boolean onDialogAction(int requestCode, DialogAction action, Intent data) {
        // Only POSITIVE deletes; every other action leaves the items and the action mode
        // untouched.
        if (action == DialogAction.POSITIVE) {
            owner.deleteOfflineItems(this.items);
            this.actionMode.finish();
        }
        // Returns true for every action, including negative ones.
        return true;
    }
}
