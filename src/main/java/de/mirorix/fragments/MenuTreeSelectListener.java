/*
 * Callback for a menu item pick in AlertDialogFragment: it stores the picked node on the dialog,
 * reports ITEM_SELECTED with the checkbox and node, and closes the dialog unless a positive button
 * exists.
 */
package de.mirorix.fragments;

import android.widget.CheckBox;

import de.mirorix.bundles.MenuTree;
import de.mirorix.framework.DialogAction;
import de.mirorix.framework.ItemSelectionIntents;
import de.mirorix.views.MenuTreeCallback;

class MenuTreeSelectListener implements MenuTreeCallback {
    final AlertDialogFragment dialog;
    final CheckBox checkBox;
    /**
     * True when the dialog has a positive button, so the pick stays on screen until that button
     * confirms it.
     */
    final boolean keepOpen;

    MenuTreeSelectListener(AlertDialogFragment dialog, CheckBox cb, boolean usePositiveButton) {
        this.dialog = dialog;
        this.checkBox = cb;
        keepOpen = usePositiveButton;
    }

    @Override
    public void onTreeSelected(MenuTree treeNode) {
        // Remember the menu tree...
        dialog.menuTree = treeNode;

        // ... and optionally close the dialog.
        if (dialog.listener != null) {
            dialog.listener.onDialogAction(dialog.requestCode, DialogAction.ITEM_SELECTED,
                    ItemSelectionIntents.buildResultIntent(checkBox, treeNode));
        }

        if (!keepOpen) {
            dialog.dismiss();
        }
    }
}
