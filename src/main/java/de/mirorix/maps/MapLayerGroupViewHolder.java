/*
 * Renders one base-map group row: its name, a subtitle saying whether extra layers exist, a type
 * icon and an expand button. The adapter supplies the button's click listener and reads the group
 * position back from the button's string tag, so the tag must stay a decimal integer.
 */
package de.mirorix.maps;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.mirorix.adapters.BaseViewHolder;
import de.mirorix.alpregio.Emsland.R;

class MapLayerGroupViewHolder extends BaseViewHolder<MapLayerGroup> {
	final MapSelectionAdapter parentAdapter;
	private TextView titleView;
	private TextView subtitleView;
	private View.OnClickListener clickListener;
	private ImageView expandButton;
	private ImageView previewImage;

	public MapLayerGroupViewHolder(MapSelectionAdapter adapter, Context c, ViewGroup parent, View.OnClickListener listener) {
		super(R.layout.map_selection_group_layout, c, parent);
		this.parentAdapter = adapter;

		titleView = (TextView) getLayoutHolder().findView(R.id.mapSelectionTextView);
		subtitleView = (TextView) getLayoutHolder().findView(R.id.mapSelectionTextView2);
		previewImage = (ImageView) getLayoutHolder().findView(R.id.mapSelectionPreviewImage);
		expandButton = (ImageView) getLayoutHolder().findView(R.id.mapSelectionButton);
		this.clickListener = listener;
	}

	/**
	 * Outdooractive summer and winter keep the outdooractive icon set at the start; unlisted types
	 * get the default map icon.
	 */
	private int groupIconResource(MapLayerGroup t) {
		int icon = R.drawable.map_outdooractive;
		MapLayer mapLayer = t.getLayerType();
		switch (mapLayer) {
			case OUTDOORACTIVE_SUMMER:
			case OUTDOORACTIVE_WINTER:
				break;
			case MIRORIX_OSM:
				icon = R.drawable.map_osm;
				break;
			case MIRORIX_OSM_WINTER:
				icon = R.drawable.map_osm;
				break;
			case GOOGLE:
				icon = R.drawable.map_google;
				break;
			case GOOGLE_SATELLITE:
				icon = R.drawable.map_google_satellite;
				break;
			case GOOGLE_TERRAIN:
				icon = R.drawable.map_google_terrain;
				break;
			case SWISSTOPO:
				icon = R.drawable.map_swiss_topo;
				break;
			default:
				icon = R.drawable.map_default;
				break;
		}
		return icon;
	}

	@Override
	public void bind(MapLayerGroup t, int index) {
		// A group without children hides the expand button with INVISIBLE, which keeps its space
		// in the row, and is labelled as a plain base map.
		if (t.getChildCount() == 0) {
			expandButton.setVisibility(View.INVISIBLE);
			subtitleView.setText(R.string.Grundkarte);
		} else {
			expandButton.setVisibility(View.VISIBLE);
			subtitleView.setText(R.string.Grundkarte_und_zusaetzliche_Ebenen);
		}
		titleView.setText(t.getName());
		expandButton.setOnClickListener(clickListener);
		// The tag carries the group position as text, and MapSelectionAdapter.onClick parses it
		// back with Integer.parseInt.
		expandButton.setTag(Integer.toString(index));
		int imageResId = groupIconResource(t);
		previewImage.setImageResource(imageResId);
		setImageTintRes(previewImage, (t.isSelected()) ? R.color.white : R.color.map_icon_gray);
		previewImage.setBackgroundResource((t.isSelected()) ? R.drawable.map_selection_background : R.color.transparent);
	}

	/**
	 * Sets the arrow image from the list's expanded state after the common bind, so a recycled row
	 * never keeps a stale arrow.
	 */
	public void bind(MapLayerGroup t, int index, boolean isExpanded) {
		bind(t, index);
		if (isExpanded) {
			expandButton.setImageResource(R.drawable.pfeil_einklappen);
		} else {
			expandButton.setImageResource(R.drawable.pfeil_ausklappen);
		}
	}

}
