/*
 * Answers the remove confirmation dialog shown by the fragment's action mode. A positive answer
 * hands the items to the fragment's downloadItems, which runs ShareListRunnable in the background,
 * and then closes the mode.
 */
package de.mirorix.fragments;

import android.content.Intent;
import android.support.v7.view.ActionMode;

import de.mirorix.framework.DialogAction;
import de.mirorix.framework.DialogActionListener;

import java.util.List;

class RemoveConfirmListener implements DialogActionListener {

    final List items;
    final ActionMode mode;
    final DetailListFragment fragment;

    RemoveConfirmListener(DetailListFragment fragment, List items, ActionMode mode) {
        this.fragment = fragment;
        this.items = items;
        this.mode = mode;
    }

    @Override
    public boolean onDialogAction(int requestCode, DialogAction action, Intent intent) {
        // Any answer other than POSITIVE leaves the action mode open with its selection.
        if (action == DialogAction.POSITIVE) {
            fragment.downloadItems(items);
            mode.finish();
        }
        // Returns true whatever the answer.
        return true;
    }
}
