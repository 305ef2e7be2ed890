/*
 * Binds an offline map entry into the shared GPX list item layout. It shows the entry's
 * description as the title and always hides the distance field. The icon shows a map snapshot when
 * one is available, or a grey map drawable otherwise.
 */
package de.mirorix.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.images.ImageHelper;
import de.mirorix.saveoffline.OfflineEntryManager;

class OfflineMapViewHolder extends
		BaseViewHolder<OfflineEntryManager.OfflineMapEntry>
{
	private ImageView icon;
	private TextView title;
	private TextView distance;
	final OfflineMapAdapter adapter;

	public OfflineMapViewHolder(final OfflineMapAdapter adapter,
			final Context context, final ViewGroup parent)
	{
		super(R.layout.gpx_list_item, context, parent);
		this.adapter = adapter;
		icon = (ImageView) getLayoutHolder().findView(R.id.gpxItemIcon);
		title = (TextView) getLayoutHolder().findView(R.id.gpxItemTitle);
		distance = (TextView) getLayoutHolder().findView(
				R.id.gpxItemDistance);
	}

	@Override
	public void bind(final de.mirorix.saveoffline.OfflineEntryManager.OfflineMapEntry item,
			final int position)
	{
		title.setText(item.description);
		distance.setVisibility(View.GONE);
		icon.setVisibility(View.VISIBLE);

		// A null snapshot URI sets the grey map drawable directly; a non-null one also passes that
		// drawable to displayUrlWithSize.
		final String url = item.getSnapshotUri(getContext());
		if (url != null)
		{
			ImageHelper.displayUrlWithSize(getContext(), url, icon,
					R.drawable.ic_material_map_grey_big);
		} else {
			icon.setImageResource(R.drawable.ic_material_map_grey_big);
		}
	}
}
