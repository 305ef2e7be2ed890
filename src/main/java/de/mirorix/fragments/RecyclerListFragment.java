/*
 * Base for fragments that show a vertical RecyclerView list with selection support. The subclass
 * supplies the adapter in createAdapter, which onCreate calls before any view exists, and may
 * override the layout, divider color and footer text. onCreateView wires the layout manager,
 * divider, optional footer and adapter, and updateEmptyState switches between the list and the
 * empty text.
 */
package de.mirorix.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.mirorix.adapters.ItemEventListener;
import de.mirorix.adapters.SelectableAdapter;
import de.mirorix.alpregio.Emsland.R;
import de.mirorix.framework.InflatedView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class RecyclerListFragment<T> extends BaseFragment implements ItemEventListener<T> {
	private RecyclerView		recyclerView;
	private TextView			emptyView;
	private View				progressView;
	/**
	 * Created in onCreate; methods that may run earlier check it for null, while getSelectedItems
	 * and updateEmptyState assume it exists.
	 */
	private SelectableAdapter<T> adapter;

	@Override
	public void onItemClick(T item) {
		// Kann von Realisierung übersteuert werden
	}

	@Override
	public void onItemToggled(T item, boolean selected) {
		// Kann von Realisierung übersteuert werden
	}

	public void addItems(Collection<? extends T> newItems) {
		// Replaces the adapter's items rather than appending; while the activity is not in the
		// foreground the call is dropped.
		if (isActivityInForeground()) {
			adapter.setItems(newItems);
			updateEmptyState();
		}
	}

	@Override
	public void onItemLongClick(T item) {
		// Kann von Realisierung übersteuert werden
	}

	private boolean hasFooter() {
		// A footer exists only for a positive string resource id; the default of 0 means none.
		return getFooterTextResId() > 0;
	}

	@SuppressWarnings("SameParameterValue")
	protected void selectAll(boolean selected) {
		if (adapter != null) {
			adapter.selectAll(selected);
		}
	}

	public void setSelectionMode(boolean selectionMode) {
		if (adapter != null) {
			adapter.setSelectionMode(selectionMode);
		}
	}

	@SuppressWarnings("SameParameterValue")
	protected void setProgressVisible(boolean visible) {
		if (progressView != null) {
			progressView.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	protected int getDividerColor() {
		return R.color.light_gray;
	}

	protected int getLayoutResId() {
		return R.layout.fragment_recycler_view;
	}

	public RecyclerView getRecyclerView() {
		return recyclerView;
	}

	public void refresh() {
		if (isActivityRunning()) {
			adapter.notifyDataSetChanged();
		}
	}

	protected abstract SelectableAdapter<T> createAdapter(Context context);

	@SuppressWarnings("WeakerAccess")
	protected boolean hasItems() {
		return getItemCount() > 0;
	}

	protected int getItemCount() {
		return adapter != null ? adapter.getItemCount() : 0;
	}

	protected List<T> getItems() {
		// Before onCreate there is no adapter, so a new empty list is returned.
		return adapter != null ? adapter.getItems() : new ArrayList<T>();
	}

	protected boolean hasSelection() {
		return adapter != null && adapter.hasSelection();
	}

	@SuppressWarnings("unused")
	protected boolean allSelected() {
		return adapter != null && adapter.allSelected();
	}

	protected int getFooterTextResId() {
		return 0; // Ohne Footer, kann von Realisierung übersteuert werden
	}

	@SuppressWarnings("unused")
	protected void setEmptyText(int resId) {
		if (emptyView != null) {
			emptyView.setText(resId);
		}
	}

	/**
	 * Entfernt die ausgewählten Elemente aus dem Adapter und gibt sie zurück
	 * @return Menge der ausgewählten Elemente
	 */
	protected Set<T> getSelectedItems() {
		// Copied into a set first so the items can be removed from the adapter and still be
		// returned to the caller.
		Set<T> selected = new HashSet<>(adapter.getSelectedItems());
		adapter.removeItems(selected);
		updateEmptyState();
		return selected;
	}

	protected void updateEmptyState() {
		// Nothing changes before the views exist or while a progress view is visible; otherwise a
		// non-empty adapter shows the list and hides the empty text, and zero items does the
		// reverse.
		if (emptyView != null && recyclerView != null && (progressView == null || progressView.getVisibility() == View.GONE)) {
			if (adapter.getItemCount() > 0) {
				recyclerView.setVisibility(View.VISIBLE);
				emptyView.setVisibility(View.GONE);
			} else {
				recyclerView.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adapter = createAdapter(getActivity());
		// The fragment itself receives item clicks, toggles and long clicks, which subclasses may
		// override.
		adapter.setListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		InflatedView inflatedView = InflatedView.inflateWithInflater(getLayoutResId(), inflater, container);

		recyclerView = (RecyclerView) inflatedView.findView(R.id.recycler_view);

		LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
		recyclerView.setLayoutManager(mLayoutManager);
		// includeLast is true only when a footer is shown, so only then does the last item also
		// keep its divider space.
		recyclerView.addItemDecoration(new DividerItemDecoration(this, getContext(), getDividerColor(), hasFooter()));

		if (hasFooter()) {
			recyclerView.addItemDecoration(new FooterItemDecoration(this, getContext(), getFooterTextResId()));
		}

		recyclerView.setAdapter(adapter);

		emptyView = (TextView) inflatedView.findView(R.id.empty_view);
		progressView = (View) inflatedView.findView(R.id.progress_view);

		return inflatedView.getView();
	}
}
