package de.mirorix.views;

import android.view.View;

/**
 * Shared logic for every tab's click.
 */
class TabClickListener implements View.OnClickListener {
	final TabSelectionView tabView;

	/**
	 * Constructor
	 * 
	 * @param view
	 *            TabSelectionView
	 */
	TabClickListener(TabSelectionView view) {
		this.tabView = view;
	}

	/**
	 * If multiple selection is not possible, we always deselect all tabs
	 * before.
	 */
	@Override
	public void onClick(View v) {
		// Clears the other tabs directly rather than through selectTab.
		if (!tabView.multiSelect) {
			// deselect all items
			for (int i = 0; i < tabView.getChildCount(); i++) {
				tabView.getChildAt(i).setSelected(false);
			}
		}

		/*
		 * If multiSelect is false, we always want to select the tab that was
		 * clicked. Also if it already was selected.
		 * 
		 * If multiSelect is true, we want to toggle the selection status,
		 * instead which is represented in this boolean expression
		 */
		v.setSelected(!tabView.multiSelect || !v.isSelected());

		// Notifies on every click, even when the already selected tab is tapped again in
		// single-select mode.
		tabView.notifySelectionChanged();
	}
}
