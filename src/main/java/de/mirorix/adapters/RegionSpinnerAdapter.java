/*
 * Spinner adapter over regions that greys out regions without content and removes them from the
 * list whenever a data change is announced. The list passed in is kept here and also handed to
 * ArrayAdapter. Removals done in notifyDataSetChanged therefore change both the caller's list and
 * what the spinner shows.
 */
package de.mirorix.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import de.mirorix.objects.Region;

import java.util.Iterator;
import java.util.List;

public class RegionSpinnerAdapter extends ArrayAdapter<Region> implements SpinnerAdapter {
  private List<Region> regions;

  public RegionSpinnerAdapter(Context context, int textViewResourceId, List<Region> objects) {
    super(context, textViewResourceId, objects);
    this.regions = objects;
  }

  /**
   * Returns the index of the first region with content. If none has content, it returns 0, which
   * is also the result for an empty list.
   */
  public int indexOfFirstWithContent() {
    for (int i = 0; i < regions.size(); ++i) {
      if (regions.get(i).hasContent())
        return i;
    }
    return 0;
  }

  /**
   * Falls back to index 0 when no region id equals the given id, so a miss cannot be told apart
   * from a match at the first row.
   */
  public int indexOfId(String id) {
    for (int i = 0; i < regions.size(); ++i) {
      if (regions.get(i).getId().equals(id))
        return i;
    }
    return 0;
  }

  /**
   * Positions outside the list count as disabled, which keeps the get call from going out of
   * range.
   */
  public boolean isDisabled(int position) {
    return position >= regions.size() || position < 0 || !regions.get(position).hasContent();
  }

  @Override
  public View getDropDownView(int position, View convertView, ViewGroup parent) {
    // Each branch sets both clickability and colour, because the drop-down view passed in may have
    // been used for a row of the other kind.
    final TextView view = (TextView) super.getDropDownView(position, convertView, parent);
    if (isDisabled(position)) {
      view.setClickable(true);
      view.setTextColor(Color.LTGRAY);
    } else {
      view.setClickable(false);
      view.setTextColor(Color.BLACK);
    }
    return view;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    final TextView view = (TextView) super.getView(position, convertView, parent);
    if (isDisabled(position))
      view.setTextColor(Color.LTGRAY);
    else
      view.setTextColor(Color.BLACK);
    return view;
  }

  /**
   * Regions without content are removed before the base notify runs. Greyed-out entries therefore
   * last only until the next change notice.
   */
  @Override
  public void notifyDataSetChanged() {
    final Iterator<Region> it = regions.iterator();
    while (it.hasNext()) {
      if (!it.next().hasContent()) {
        it.remove();
      }
    }
    super.notifyDataSetChanged();
  }
}
