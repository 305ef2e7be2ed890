/*
 * Adapter that feeds a GridView with square cells, one per item, using the position as the id. The
 * cell size comes from IconNavMetrics once, and one params object is shared by every holder.
 * getView reuses the holder found on a recycled view. Otherwise it creates a
 * NavigationGridViewHolder and its view, then binds the item at that position.
 */
package de.mirorix.iconnav;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import de.mirorix.adapters.BaseViewHolder;
import de.mirorix.navigation.NavigationItem;

import java.util.List;

public class NavigationGridAdapter extends BaseAdapter {
	private List<NavigationItem> items;
	private Context context;
	private AbsListView.LayoutParams itemLayoutParams;

	public NavigationGridAdapter(Context context, List<NavigationItem> items) {
		this.context = context;
		this.items = items;

		int size = IconNavMetrics.getItemSize(context);
		this.itemLayoutParams = new AbsListView.LayoutParams(size, size);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BaseViewHolder holder = (BaseViewHolder) BaseViewHolder.findHolder(convertView, 0);
		if (null == holder) {
			holder = new NavigationGridViewHolder(this, this.context, parent, this.itemLayoutParams);
			// The newly created view replaces convertView, so the returned view is the one this
			// holder binds.
			convertView = holder.createView(0);
		}

		holder.bind(this.items.get(position), position);

		return convertView;
	}
}
