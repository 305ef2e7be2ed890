/*
 * Holds and binds one square GridView cell: a container with an icon and a FontFitTextView label.
 * The constructor records the container's weight sum and the label's params from the inflated
 * layout. bind restores them for titled items, undoing the weighted layout that an untitled item
 * or GridItemLayoutListener left on a recycled cell. The container, label and weighted params are
 * package-visible because that listener changes them.
 */
package de.mirorix.iconnav;

import android.content.Context;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import de.mirorix.adapters.BaseViewHolder;
import de.mirorix.alpregio.Emsland.R;
import de.mirorix.application.AppConfig2;
import de.mirorix.navigation.NavigationItem;
import de.mirorix.util.TextHelper;
import de.mirorix.views.FontFitTextView;

class NavigationGridViewHolder extends BaseViewHolder<NavigationItem> {
	final NavigationGridAdapter adapter;
	/**
	 * This initializer runs after super has inflated the layout, so getLayoutHolder already has
	 * the view.
	 */
	LinearLayout container = (LinearLayout) getLayoutHolder().getView();
	FontFitTextView textView;
	private float defaultWeightSum;
	LinearLayout.LayoutParams weightedTextParams;
	private LinearLayout.LayoutParams originalTextParams;
	private ImageView iconView;

	public NavigationGridViewHolder(NavigationGridAdapter adapter, Context context, ViewGroup parent, AbsListView.LayoutParams itemLayoutParams) {
		super(R.layout.navigation_grid_item, context, parent);

		this.adapter = adapter;

		this.container.setBackgroundResource(R.color.grid_background_selector_with_border);
		// Set to non-clickable so the cell does not take taps meant for the GridView's item click
		// listener.
		this.container.setClickable(false);
		this.container.setLayoutParams(itemLayoutParams);

		this.textView = (FontFitTextView) getLayoutHolder().findView(R.id.gridItemTextView);
		this.textView.setTextColor(AppConfig2.getThemeProvider().getListTextColorStateList());
		this.defaultWeightSum = this.container.getWeightSum();
		this.weightedTextParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 9);
		this.originalTextParams = (LinearLayout.LayoutParams) this.textView.getLayoutParams();

		// The listener switches the cell to a weight sum of 19 with weightedTextParams when it
		// fires.
		this.textView.setMultilineListener(new GridItemLayoutListener(this, adapter));

		this.iconView = (ImageView) getLayoutHolder().findView(R.id.gridItemImageView);
	}

	@Override
	public void bind(NavigationItem item, int position) {
		if (TextHelper.isNotBlank(item.getTitle())) {
			this.container.setWeightSum(this.defaultWeightSum);

			// layout size stays the same
			this.textView.setLayoutParams(this.originalTextParams);
			// Each branch resets the text size to fontfittextview_max in pixels, so a recycled
			// cell starts from the same size before the new label is set.
			this.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.fontfittextview_max));
			this.textView.setText(item.getLabel());
		} else {
			// Untitled items get a weight sum of 9 + 2 = 11, so the weight-9 label takes 9/11 of
			// the height.
			this.container.setWeightSum(9f + 2f);
			this.textView.setLayoutParams(this.weightedTextParams);
			this.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.fontfittextview_max));
			this.textView.setText(item.getLabel());
		}
		this.iconView.setImageDrawable(item.getDrawable());
	}
}
