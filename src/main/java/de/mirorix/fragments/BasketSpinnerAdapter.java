/*
 * Supplies basket entries to the panel's basket spinner, and each row holder reaches the panel
 * through this adapter's panel field.
 */
package de.mirorix.fragments;

import android.content.Context;
import android.view.ViewGroup;

import de.mirorix.adapters.BaseSelectableAdapter;
import de.mirorix.adapters.BaseViewHolder;
import de.mirorix.api.BasketEntry;

class BasketSpinnerAdapter extends BaseSelectableAdapter<BasketEntry>{
		final MyMapPanelFragment panel;
		BasketSpinnerAdapter(MyMapPanelFragment panel, Context context) {
			super(context);
			this.panel = panel;
		}

		@Override
		protected BaseViewHolder<BasketEntry> createViewHolder(final Context context, final ViewGroup parent, final int viewType) {
			return new BasketSpinnerItemHolder(this, context, parent);
		}

		/**
		 * Drops the entry from the items only, so callers must notify the change themselves
		 * afterwards, as onPoisLoaded does.
		 */
		public void removeBasket(final de.mirorix.api.BasketEntry sender) {
			getItems().remove(sender);
		}
}
