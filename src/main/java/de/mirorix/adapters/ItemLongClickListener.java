package de.mirorix.adapters;

import android.view.View;

class ItemLongClickListener implements View.OnLongClickListener {
    final SelectableAdapter owner;
    final Object item;

    ItemLongClickListener(SelectableAdapter selectableAdapter, Object item) {
        this.owner = selectableAdapter;
        this.item = item;
    }

    @Override
    public boolean onLongClick(View v) {
        if (this.owner.listener != null) {
            this.owner.listener.onItemLongClick(this.item);
        }
        // The long press is always consumed, even without a listener, so no normal click follows
        // it.
        return true;
    }
}
