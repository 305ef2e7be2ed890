/*
 * Click handler for an editable row's edit button. It forwards its item to the holder's action
 * listener, which is read at click time, and does nothing while that listener is null.
 */
package de.mirorix.iconnav;

import android.view.View;

import de.mirorix.navigation.NavigationItem;

class EditClickListener implements View.OnClickListener {
	final EditableListItemViewHolder holder;
	final NavigationItem item;

	EditClickListener(EditableListItemViewHolder holder, NavigationItem item) {
		this.holder = holder;
		this.item = item;
	}

	@Override
	public void onClick(View v) {
		if (null != this.holder.actionListener) {
			this.holder.actionListener.onEditItem(this.item);
		}
	}
}
