package de.mirorix.adapters;

import android.view.View;

class ItemClickListener implements View.OnClickListener {
    final SelectableAdapter owner;
    final Object item;

    ItemClickListener(SelectableAdapter adapter, Object item) {
        this.owner = adapter;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        if (this.owner.selectionMode) {
            // Each click toggles membership. status is the item's new state, and true means it is
            // now selected.
            boolean status = !this.owner.selectedItems.contains(this.item);
            if (status) {
                this.owner.selectedItems.add(this.item);
            } else {
                this.owner.selectedItems.remove(this.item);
            }
            // Rows are rebound before the listener runs, so the listener sees the updated
            // selection.
            this.owner.notifyDataSetChanged();
            if (this.owner.listener != null) {
                this.owner.listener.onItemToggled(this.item, status);
                return;
            }
            return;
        }
        if (this.owner.listener != null) {
            this.owner.listener.onItemClick(this.item);
        }
    }
}
