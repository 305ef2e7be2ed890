/*
 * Selectable adapter for detailed tour or POI entries. Every row, whatever its view type, is
 * created as a MyMapPanelViewHolder bound to this adapter.
 */
package de.mirorix.adapters;

import android.content.Context;
import android.view.ViewGroup;

import de.mirorix.objects.DetailedTourOrPoi;

/**
 * DetailedTourOrPoiAdapter
 */
public class DetailedTourOrPoiAdapter extends SelectableAdapter<DetailedTourOrPoi> {

  public DetailedTourOrPoiAdapter(Context context) {
    super(context);
  }

  @Override
  protected BaseViewHolder<DetailedTourOrPoi> createViewHolder(Context context, ViewGroup parent, int viewType) {
    return new MyMapPanelViewHolder(this, context, parent);
  }

}
