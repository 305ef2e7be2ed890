/*
 * Binds one NavigationItem into a list row that has a title, an edit button and a delete button.
 * The constructor looks up the views once and applies the theme text colour and tinted icons. bind
 * runs for each position and installs new click listeners that capture this holder and the item.
 * The adapter's editable flag decides whether the item's icon is shown beside the title.
 */
package de.mirorix.iconnav;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.mirorix.adapters.BaseViewHolder;
import de.mirorix.alpregio.Emsland.R;
import de.mirorix.application.AppConfig2;
import de.mirorix.images.StateTintDrawable;
import de.mirorix.navigation.NavigationItem;
import de.mirorix.util.LayoutUtils;

class EditableListItemViewHolder extends BaseViewHolder<NavigationItem> {
	final EditableNavigationListAdapter adapter;
	private TextView titleView;
	private ImageView editButton;
	private ImageView deleteButton;
	NavigationItemActionListener actionListener;

	public EditableListItemViewHolder(EditableNavigationListAdapter adapter, Context context, ViewGroup parent, NavigationItemActionListener actionListener) {
		super(R.layout.navigation_list_item, context, parent);

		this.adapter = adapter;
		this.titleView = (TextView) getLayoutHolder().findView(R.id.navigation_list_item_title);

		this.titleView.setTextColor(AppConfig2.getThemeProvider().getListTextColorStateList());

		this.editButton = (ImageView) getLayoutHolder().findView(R.id.navigation_list_item_edit);
		this.editButton.setImageDrawable(new StateTintDrawable(R.drawable.ic_material_edit_white));

		this.deleteButton = (ImageView) getLayoutHolder().findView(R.id.navigation_list_item_delete);
		this.deleteButton.setImageDrawable(new StateTintDrawable(R.drawable.ic_material_delete_white));

		this.actionListener = actionListener;
	}

	@Override
	public void bind(NavigationItem item, int position) {
		this.titleView.setText(item.getTitle());

		// The icon shows only when the adapter is editable and the item has one. Otherwise the
		// compound drawables are cleared, so a recycled row does not keep the previous item's
		// icon.
		if (this.adapter.editable && item.hasIcon()) {
			LayoutUtils.scaleDrawableToWidth(getContext(), item.getDrawable(), 35);
			this.titleView.setCompoundDrawables(item.getDrawable(), null, null, null);
		} else {
			this.titleView.setCompoundDrawables(null, null, null, null);
		}

		// New listeners replace the old ones on every bind, so a recycled row acts on the item it
		// now shows.
		this.editButton.setOnClickListener(new EditClickListener(this, item));

		this.deleteButton.setOnClickListener(new NavigationItemClickListener(this, item));
		// The background is chosen by position and set again on each bind, because rows are
		// recycled across positions.
		getLayoutHolder().getView().setBackgroundResource(AppConfig2.getRowColor(position));
	}
}
