/*
 * On a positive dialog answer, turns the selected index into a date range filter and, if it
 * differs from the current bundle's filter, stores it there and starts a load.
 */
package de.mirorix.activities;

import android.content.Intent;

import de.mirorix.framework.DialogAction;
import de.mirorix.framework.DialogActionListener;
import de.mirorix.framework.ItemSelectionIntents;
import de.mirorix.launcher.DateRangeFilter;

/**
 * Applies the filter chosen in the dialog and reloads if it changed.
 */
class OrderSelectionListener implements DialogActionListener {

    final DetailListTabActivity activity;

    OrderSelectionListener(final DetailListTabActivity activityPar) {
        super();
        activity = activityPar;
    }

    @Override
    public boolean onDialogAction(final int requestCode, final DialogAction action, final Intent
            data) {
        if (action == DialogAction.POSITIVE) {
            int selIndex = ItemSelectionIntents.getSelectedIndex(data);
            DateRangeFilter newFilter = DateRangeFilter.fromDays(selIndex);

            // An unchanged choice starts no load. The new filter is written into the bundle that
            // getCurrentBundle returns, which is the loader's arguments once a load has run.
            if (activity.getCurrentBundle().getDateRangeFilter() != newFilter) {
                activity.getCurrentBundle().setDateRangeFilter(newFilter);
                activity.load();
            }
        }
        return true;
    }
}
