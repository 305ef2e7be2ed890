/*
 * Handles the choice made in an item dialog: index 0 starts the tracking activity, index 1 starts
 * routing, and any other index or dialog action does nothing.
 */
package de.mirorix.activities;

import android.content.Intent;

import de.mirorix.framework.DialogAction;
import de.mirorix.framework.DialogActionListener;
import de.mirorix.framework.ItemSelectionIntents;
import de.mirorix.routing.RoutingLauncher;
import de.mirorix.tracking.TrackingUtil;

/**
 * Starts tracking or routing depending on the selected item.
 */
 class ItemActionListener implements DialogActionListener {

    final DetailListTabActivity activity;

     ItemActionListener(final DetailListTabActivity activityPar) {
        super();
        activity = activityPar;
    }

    @Override
    public boolean onDialogAction(final int requestCode, final DialogAction action, final Intent
            data) {
        if (action == DialogAction.ITEM_SELECTED) {
            int selIndex = ItemSelectionIntents.getSelectedIndex(data);

            // The indices follow the order of the dialog's entries, so reordering those entries
            // means changing these cases.
            switch (selIndex) {
            case 0:
                TrackingUtil.startTrackingActivity(activity);
                break;

            case 1:
                RoutingLauncher.startRouting(activity);
                break;
                default:
                    break;
            }
        }
        // Returns true for every action, including the ones ignored here.
        return true;
    }
}
