/*
 * Forwards a long press on a list row to the owner's listener, if one is set.
 */
package de.mirorix.adapters;

import android.view.View;

class ItemLongClickListener implements View.OnLongClickListener {
    final SelectionHost owner;
    final Object item;

    ItemLongClickListener(SelectionHost selectableAdapter, Object item) {
        this.owner = selectableAdapter;
        this.item = item;
    }

    @Override
    public boolean onLongClick(View v) {
        if (this.owner.getListener() != null) {
            this.owner.getListener().onItemLongClick(this.item);
        }
        // Returning true consumes the long press even without a listener, so no regular click
        // follows it.
        return true;
    }
}
