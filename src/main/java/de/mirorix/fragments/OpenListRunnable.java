/*
 * Deferred action that hands the chosen items to BasketHelper.addToCommunity, together with a
 * delete callback the owner fragment builds for the same activity and items. The activity and
 * items are captured when the runnable is created, not when it runs.
 */
package de.mirorix.fragments;

import de.mirorix.activities.DetailListTabActivity;
import de.mirorix.api.BasketHelper;

import java.util.List;

class OpenListRunnable implements Runnable {
    final DetailListFragment owner;
    final DetailListTabActivity activity;
    final List items;

    OpenListRunnable(DetailListFragment owner, DetailListTabActivity activity, List items) {
        this.owner = owner;
        this.activity = activity;
        this.items = items;
    }

    @Override
    public void run() {
        BasketHelper.addToCommunity(this.activity, this.items, owner.createDeleteCallback(this.activity, this
                .items));
    }
}
