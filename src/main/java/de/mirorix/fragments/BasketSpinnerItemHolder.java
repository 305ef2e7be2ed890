/*
 * Renders one basket spinner row as the basket's display name, followed by the count of its
 * currently selected POIs when that count is above zero.
 */
package de.mirorix.fragments;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.adapters.BaseViewHolder;
import de.mirorix.api.BasketEntry;
import de.mirorix.objects.DetailedTourOrPoi;

class BasketSpinnerItemHolder extends BaseViewHolder<BasketEntry>{
	private TextView countLabel;
	final BasketSpinnerAdapter adapter;

		public BasketSpinnerItemHolder(BasketSpinnerAdapter adapter, final Context context, final ViewGroup parent) {
			super(R.layout.my_map_panel_spinner_item, context, parent);
			this.adapter = adapter;
			this.countLabel = (TextView) getLayoutHolder().getView();
		}

		@Override
		public void bind(final de.mirorix.api.BasketEntry entry, final int position) {
			// Counts selected POIs among those the panel has resolved for this basket; a basket
			// whose POIs have not loaded yields an empty set and shows the bare name.
			int selectedPois = 0;
			for (final DetailedTourOrPoi poi : adapter.panel.getPoisForBasket(entry)) {
				if (poi.isSelected()) {
					selectedPois++;
				}
			}
			// Example: three selected POIs in a basket named Hiking give "Hiking (3)", while zero
			// gives just "Hiking".
			countLabel.setText(selectedPois > 0 ? entry.getDisplayName() + " (" + selectedPois + ")" : entry.getDisplayName());
		}
}
