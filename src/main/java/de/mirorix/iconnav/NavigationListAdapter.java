/*
 * Adapter that shows items as full-width rows of a fixed height. Each row holds one
 * ADACSelectionView with the item's title and icon. A row is inflated only when no recycled view
 * is passed in, and otherwise its SelectionViewHolder is read back from the view tag. Positions
 * double as item ids.
 */
package de.mirorix.iconnav;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.navigation.NavigationItem;
import de.mirorix.views.ADACSelectionView;

import java.util.List;

public class NavigationListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<NavigationItem> items;
	private AbsListView.LayoutParams itemLayoutParams;

	public NavigationListAdapter(Context context, List<NavigationItem> items) {
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.items = items;

		int size = IconNavMetrics.getItemSize(context);
		// Rows fill the width and are as tall as a grid cell from IconNavMetrics.
		this.itemLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size);
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		return this.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NavigationItem item = this.items.get(position);
		SelectionViewHolder holder = null;
		if (null == convertView) {
			// Inflated with a null parent, so the root's layout params from XML are not used. The
			// fixed params are set on the next lines instead.
			convertView = this.inflater.inflate(R.layout.navigation_grid_submenu_item, null);
			// Non-clickable so the row does not swallow taps meant for the GridView's item click
			// listener.
			convertView.setClickable(false);
			convertView.setLayoutParams(this.itemLayoutParams);
			holder = new SelectionViewHolder();
			holder.selectionView = (ADACSelectionView) convertView.findViewById(R.id.gridItemSelectionView);
			convertView.setTag(holder);
		} else {
			// A recycled view was created above, so its tag is the holder stored there.
			holder = (SelectionViewHolder) convertView.getTag();
		}
		// Without a title the text is cleared; the icon is set for every item.
		if (item.getTitle() != null) {
			holder.selectionView.setSelectionText(item.getTitle());
		} else {
			holder.selectionView.setSelectionText("");
		}
		holder.selectionView.getIconImageView().setImageDrawable(item.getDrawable());

		return convertView;
	}
}
