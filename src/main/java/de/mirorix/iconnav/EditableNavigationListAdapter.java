/*
 * List adapter whose rows are EditableListItemViewHolder instances. Each row gets this adapter,
 * whose editable flag it reads in bind, and the one shared action listener.
 */
package de.mirorix.iconnav;

import android.content.Context;
import android.view.ViewGroup;

import de.mirorix.adapters.BaseViewHolder;
import de.mirorix.adapters.SelectableAdapter;
import de.mirorix.navigation.NavigationItem;
import de.mirorix.objects.BasketType;

public class EditableNavigationListAdapter extends SelectableAdapter<NavigationItem> {
	boolean editable;
	private NavigationItemActionListener actionListener;

	public EditableNavigationListAdapter(Context context, boolean editable, NavigationItemActionListener actionListener) {
		super(context);

		this.editable = editable;
		this.actionListener = actionListener;
	}

	@Override
	protected BaseViewHolder<NavigationItem> createViewHolder(Context context, ViewGroup parent, int viewType) {
		return new EditableListItemViewHolder(this, context, parent, this.actionListener);
	}

	@Override
	protected boolean isSelectable(NavigationItem item) {
		return item != null && BasketType.isCustom(item.getUri().replace("menu://favourites/", ""));
	}
}
