/*
 * Selectable list adapter for offline map entries; every row gets an OfflineMapViewHolder that
 * holds a reference back to this adapter.
 */
package de.mirorix.adapters;

import android.content.Context;
import android.view.ViewGroup;

import de.mirorix.saveoffline.OfflineEntryManager;

public class OfflineMapAdapter extends
		SelectableAdapter<OfflineEntryManager.OfflineMapEntry>
{

	public OfflineMapAdapter(final Context context)
	{
		super(context);
	}

	@Override
	protected BaseViewHolder<OfflineEntryManager.OfflineMapEntry> createViewHolder(
			final Context context, final ViewGroup parent, final int position)
	{
		return new OfflineMapViewHolder(this, context, parent);
	}
}
