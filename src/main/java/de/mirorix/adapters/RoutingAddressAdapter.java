/*
 * List adapter for route waypoints that mirrors the RoutePlan's address list. It pads that list
 * with null entries, which act as empty slots the user can fill. reload rebuilds the rows from the
 * plan, and removeAt and moveItem change the plan and the rows together so their indices stay
 * aligned. Each row is drawn by a RoutingItemViewHolder.
 */
package de.mirorix.adapters;

import android.content.Context;
import android.location.Address;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import de.mirorix.routing.RoutePlan;

import java.util.ArrayList;
import java.util.Collection;

public class RoutingAddressAdapter extends BaseAdapter {
  private Context context;
  private ArrayList<AddressItem> addresses;
  private RoutePlan route;

  public RoutingAddressAdapter(Context context, RoutePlan route) {
    this.context = context;
    this.addresses = new ArrayList<AddressItem>();
    this.route = route;

    reload();
  }

  private void addEmptySlot() {
    // A null slot is appended while there are fewer than two rows, or while there are fewer than
    // 26 rows and none is empty. The limit of 26 matches the letters A to Z that the rows are
    // labelled with.
    if (addresses.size() < 2 || (addresses.size() < 26 && !hasEmptySlot())) {
      addresses.add(null);
    }
  }

  private boolean hasEmptySlot() {
    for (AddressItem item : addresses) {
      if (item == null)
        return true;
    }
    return false;
  }

  public void reload() {
    // The rows are rebuilt from the plan, which guarantees at least two rows and one empty slot.
    // No waypoints give [null, null], one gives [a, null], and three give [a, b, c, null]. With 26
    // waypoints, no slot is added.
    setItems(new ArrayList<AddressItem>());
    for (Address a : route.getWaypointList()) {
      addresses.add(new AddressItem(a));
    }
    if (addresses.size() == 0)
      addresses.add(null);
    if (addresses.size() == 1)
      addresses.add(null);
    if (!hasEmptySlot())
      addEmptySlot();
  }

  public void removeAt(int index) {
    // Only a filled row is removed from both the plan and the list, so an empty slot stays. If one
    // row remains, a slot is added back so two rows still show.
    if (addresses.get(index) != null) {
      route.removeWaypoint(index);
      addresses.remove(index);
    }
    if (addresses.size() == 1)
      addEmptySlot();
  }

  public void moveItem(int fromIndex, int toPosition) {
    // Dropping onto the last row while an empty slot exists places the item one row earlier. For
    // example, with rows [a, b, null], moving 0 to 2 removes a and inserts it at 1, giving [b, a,
    // null].
    if (hasEmptySlot() && toPosition == addresses.size() - 1) {
      route.insertWaypoint(toPosition - 1, route.removeWaypoint(fromIndex));
      addresses.add(toPosition - 1, addresses.remove(fromIndex));
    } else {
      route.insertWaypoint(toPosition, route.removeWaypoint(fromIndex));
      addresses.add(toPosition, addresses.remove(fromIndex));
    }
  }

  public void setItems(Collection<AddressItem> objects) {
    addresses.clear();
    addresses.addAll(objects);
    notifyDataSetChanged();
  }

  @Override
  public int getCount() {
    return addresses.size();
  }

  @Override
  public Object getItem(int position) {
    return addresses.get(position);
  }

  @Override
  public long getItemId(int position) {
    // Row ids are simply positions, so they change whenever rows move.
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    final int viewType = getItemViewType(position);
    BaseViewHolder<AddressItem> viewHolder = BaseViewHolder.findHolder(convertView, viewType);
    if (viewHolder == null) {
      viewHolder = new RoutingItemViewHolder(this, context, parent);
      convertView = viewHolder.createView(viewType);
    }
    viewHolder.bind(addresses.get(position), position);
    return convertView;
  }
}
