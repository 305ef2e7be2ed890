/*
 * Multiline callback for a GridPageFragment cell. When the FontFitTextView reports completion, it
 * sets the cell's weight sum to 19 and applies the given params. In buildRow those params are the
 * shared height-0, weight-9 ones, so the label gets 9/19 of the cell height.
 */
package de.mirorix.iconnav;

import android.widget.LinearLayout;

import de.mirorix.views.CompletionCallback;
import de.mirorix.views.FontFitTextView;

class MultilineLayoutListener implements CompletionCallback {
	final GridPageFragment gridFragment;
	final LinearLayout layout;
	final FontFitTextView textView;
	final LinearLayout.LayoutParams params;

	MultilineLayoutListener(GridPageFragment gridFragment, LinearLayout layout, FontFitTextView textView, LinearLayout.LayoutParams params) {
		this.gridFragment = gridFragment;
		this.layout = layout;
		this.textView = textView;
		this.params = params;
	}

	@Override
	public void onComplete() {
		this.layout.setWeightSum(19.f);
		this.textView.setLayoutParams(this.params);
	}
}
