/*
 * Handles a pull-to-refresh by disabling the refresh layout, so no second refresh starts while
 * loading, and asking the host to reload with a RefreshCallback that re-enables it.
 */
package de.mirorix.fragments;

import android.support.v4.widget.SwipeRefreshLayout;

import de.mirorix.activities.BaseDetailListActivity;

class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
	final DetailListFragment fragment;

	RefreshListener(DetailListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onRefresh() {
		// The host must be a BaseDetailListActivity, because the cast throws otherwise.
		final BaseDetailListActivity detailListTabActivity = (BaseDetailListActivity) fragment.getActivity();
		fragment.refreshLayout.setEnabled(false);
		detailListTabActivity.loadWithCallback(new RefreshCallback(this));
	}
}
