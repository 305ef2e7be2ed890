package de.mirorix.framework;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import de.mirorix.fragments.RecyclerListFragment;

/**
 * Pull-to-refresh container for recycler lists. Enables pull to refresh only if the recycler view is at the top of the scroll position.
 * 
 */
final class ListRefreshLayout extends SwipeRefreshLayout {
	final RecyclerListFragment host;

	ListRefreshLayout(Context context, RecyclerListFragment recyclerListFragment) {
		super(context);
		this.host = recyclerListFragment;
	}

	@Override
	public boolean canChildScrollUp() {
		// Refresh is allowed when the recycler view is missing or not visible.
		RecyclerView recyclerView = host.getRecyclerView();
		// -1 checks upward scrolling. Returning true blocks the refresh gesture until the list is
		// at its top.
		return recyclerView != null && recyclerView.getVisibility() == View.VISIBLE && recyclerView.canScrollVertically(-1);
	}
}
