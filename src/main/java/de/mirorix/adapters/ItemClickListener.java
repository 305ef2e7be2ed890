/*
 * Handles a tap on a list row. In selection mode it toggles the row's item in the owner's shared
 * selected set, refreshes the list and reports the new state; otherwise it forwards a plain click.
 */
package de.mirorix.adapters;

import android.view.View;

class ItemClickListener implements View.OnClickListener {
    final SelectionHost owner;
    final Object item;

    ItemClickListener(SelectionHost adapter, Object item) {
        this.owner = adapter;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        if (this.owner.isSelectionMode()) {
            // status is true when the item was not yet selected, so this tap adds it and reports
            // it as selected.
            boolean status = !this.owner.getSelectedItems().contains(this.item);
            if (status) {
                this.owner.getSelectedItems().add(this.item);
            } else {
                this.owner.getSelectedItems().remove(this.item);
            }
            this.owner.notifyDataSetChanged();
            if (this.owner.getListener() != null) {
                this.owner.getListener().onItemToggled(this.item, status);
                // Returning here keeps a selection-mode tap from also firing onItemClick.
                return;
            }
            return;
        }
        if (this.owner.getListener() != null) {
            this.owner.getListener().onItemClick(this.item);
        }
    }
}
