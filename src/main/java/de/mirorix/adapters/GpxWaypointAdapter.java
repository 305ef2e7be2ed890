/*
 * Selectable adapter for GPX waypoints. Each row is built by a GpxWaypointViewHolder that is given
 * this adapter and the parent view.
 */
package de.mirorix.adapters;

import android.content.Context;
import android.view.ViewGroup;

import de.mirorix.objects.GPXWaypoint;

public class GpxWaypointAdapter extends SelectableAdapter<GPXWaypoint> {

  public GpxWaypointAdapter(Context context) {
    super(context);
  }

  @Override
  protected BaseViewHolder<GPXWaypoint> createViewHolder(Context context, ViewGroup parent, int viewType) {
    return new GpxWaypointViewHolder(this, context, parent);
  }
}
