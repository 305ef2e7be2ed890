/*
 * Shows the children of one navigation item in a single GridView. They appear as square icon cells
 * or full-width rows, depending on the display mode in the "navigation_properties" argument.
 * onCreate reads that argument and onCreateView relies on it. The host context is kept from
 * onAttach to onDetach, and each tapped item is passed to it.
 */
package de.mirorix.iconnav;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.application.MenuLayout;
import de.mirorix.navigation.NavigationItem;
import de.mirorix.navigation.NavigationItemListener;

public class NavigationGridFragment extends Fragment implements AdapterView.OnItemClickListener {
	private NavigationItemListener itemListener;
	private NavigationProperties navigationProperties;

	@Override
	public void onAttach(final Context activity) {
		super.onAttach(activity);

		// The host must implement NavigationItemListener, otherwise this cast throws
		// ClassCastException.
		this.itemListener = (NavigationItemListener) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (getArguments() != null) {
			this.navigationProperties = getArguments().getParcelable("navigation_properties");
		}

		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.navigation_grid_adac_fragment, container, false);

		GridView gridView = (GridView) v;
		gridView.setOverScrollMode(View.OVER_SCROLL_NEVER);

		gridView.setVerticalFadingEdgeEnabled(true);
		// The fading edge is half a cell tall.
		gridView.setFadingEdgeLength(IconNavMetrics.getItemSize(getActivity()) / 2);

		// Without a parent item the grid is returned with no adapter and shows nothing.
		if (this.navigationProperties.hasItem()) {
			BaseAdapter adapter = null;
			final MenuLayout menuLayout = this.navigationProperties.getDisplayMode();
			// Only ICONGRIDADAC and ICONLISTADAC produce an adapter. Any other mode leaves the
			// grid empty and without a click listener.
			switch (menuLayout) {
				case ICONGRIDADAC:
					adapter = new NavigationGridAdapter(getActivity(), this.navigationProperties.getItems());
					break;
				case ICONLISTADAC:
					adapter = new NavigationListAdapter(getActivity(), this.navigationProperties.getItems());
					break;
				default:
					break;
			}
			if (adapter != null) {
				gridView.setAdapter(adapter);
				gridView.setOnItemClickListener(this);
				adapter.notifyDataSetChanged();
			}
		}

		return v;
	}

	@Override
	public void onDetach() {
		this.itemListener = null;

		super.onDetach();
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// The item is read through the adapter, so this handler works for both adapter types.
		NavigationItem item = (NavigationItem) adapterView.getAdapter().getItem(position);
		if (this.itemListener != null) {
			this.itemListener.onItemReady(item);
		}
	}
}
