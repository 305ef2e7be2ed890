/*
 * Multiline callback for a NavigationGridViewHolder cell. On completion it sets the container's
 * weight sum to 19 and gives the label the holder's height-0, weight-9 params.
 */
package de.mirorix.iconnav;

import de.mirorix.views.CompletionCallback;

class GridItemLayoutListener implements CompletionCallback {
	final NavigationGridViewHolder holder;
	final NavigationGridAdapter adapter;

	GridItemLayoutListener(NavigationGridViewHolder holder, NavigationGridAdapter adapter) {
		this.holder = holder;
		this.adapter = adapter;
	}

	@Override
	public void onComplete() {
		this.holder.container.setWeightSum(19f);
		this.holder.textView.setLayoutParams(this.holder.weightedTextParams);
	}
}
