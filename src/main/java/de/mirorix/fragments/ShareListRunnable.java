/*
 * Deferred action that adds the chosen items to the basket given by the owner's basketId, with a
 * delete callback the owner builds for the same activity and items.
 */
package de.mirorix.fragments;

import de.mirorix.activities.DetailListTabActivity;
import de.mirorix.api.BasketHelper;

import java.util.List;

class ShareListRunnable implements Runnable {
    final DetailListFragment owner;
    final DetailListTabActivity activity;
    final List items;

    ShareListRunnable(DetailListFragment owner, DetailListTabActivity activity, List items) {
        this.owner = owner;
        this.activity = activity;
        this.items = items;
    }

    @Override
    public void run() {
        // basketId is read from the owner when the runnable runs, not when it is created.
        BasketHelper.addToBasketWithCallback(this.activity, this.items, owner.basketId, owner
                .createDeleteCallback(this.activity, this.items));
    }
}
