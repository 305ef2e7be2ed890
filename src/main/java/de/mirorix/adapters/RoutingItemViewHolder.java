/*
 * Draws one route row: a letter taken from its position, then either the formatted address with a
 * drag handle or, for an empty slot, a hint. Under the ICONGRIDADAC menu layout, the letter cell
 * is sized to the icon grid column and uses the table colours.
 */
package de.mirorix.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.application.MenuLayout;
import de.mirorix.iconnav.IconNavMetrics;
import de.mirorix.location.AddressUtils;
import de.mirorix.util.LayoutUtils;

/**
 * RoutingItemViewHolder
 */
class RoutingItemViewHolder extends BaseViewHolder<AddressItem> {
  private TextView letterView;
  private TextView descView;
  private TextView hintView;
  private ImageView dragIcon;

  final RoutingAddressAdapter adapter;

  public RoutingItemViewHolder(RoutingAddressAdapter adapter, Context context, ViewGroup parent) {
    super(R.layout.dnd_list_item, context, parent);
    this.adapter = adapter;
    letterView = (TextView) getLayoutHolder().findView(R.id.dndItem_textViewLetter);
    descView = (TextView) getLayoutHolder().findView(R.id.dndItem_textViewDesc);
    hintView = (TextView) getLayoutHolder().findView(R.id.dndItem_textViewHint);
    dragIcon = (ImageView) getLayoutHolder().findView(R.id.dndItem_dragIndicator);
    
    if (MenuLayout.getMenuLayout() == MenuLayout.ICONGRIDADAC) {
      // The letter width is one icon grid column minus 2 dp converted to pixels and rounded.
      final int tmp = LayoutUtils.dpToPxRounded(getContext(), 2.0F);
      letterView.getLayoutParams().width = IconNavMetrics.getColumnWidth(getContext()) - tmp;
      letterView.setBackgroundResource(R.color.table_color);
      letterView.setTextColor(getColor(R.color.table_text_color));
    }
  }

  @Override
  public void bind(AddressItem item, int position) {
    // Position 0 gives A and position 2 gives C.
    final char letter = (char) ('A' + position);
    letterView.setText(Character.toString(letter));
    // A null item is an empty slot, so the hint shows and the handle and address are hidden. Each
    // branch sets all three visibilities, because the row may have been bound to the other case
    // before.
    if (item != null) {
      hintView.setVisibility(View.GONE);
      dragIcon.setVisibility(View.VISIBLE);
      descView.setVisibility(View.VISIBLE);
      descView.setText(AddressUtils.formatAddress(item.getAddress()));
    } else {
      hintView.setVisibility(View.VISIBLE);
      dragIcon.setVisibility(View.GONE);
      descView.setVisibility(View.GONE);
    }
  }
}
