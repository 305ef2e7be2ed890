package de.mirorix.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.images.ImageHelper;
import de.mirorix.images.ImageType;
import de.mirorix.images.ImageUrlBuilder;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.util.DistanceFormatter;
import de.mirorix.util.DurationFormat;
import de.mirorix.util.DurationFormatter;
import de.mirorix.util.FileUtils;

import java.util.Locale;

class MyMapPanelViewHolder extends BaseViewHolder<DetailedTourOrPoi>
{
	private ImageView icon;
	private TextView title;
	private TextView subtext;
	private ImageView tourPreview;
	final DetailedTourOrPoiAdapter adapter;

	public MyMapPanelViewHolder(final DetailedTourOrPoiAdapter adapter,
			final Context context, final ViewGroup parent)
	{
		super(R.layout.my_map_panel_list_item, context, parent);
		this.adapter = adapter;
		icon = (ImageView) getLayoutHolder().findView(
				R.id.my_map_panel_list_item_icon);
		title = (TextView) getLayoutHolder().findView(
				R.id.my_map_panel_list_item_title);
		subtext = (TextView) getLayoutHolder().findView(
				R.id.my_map_panel_list_item_subtext);
		tourPreview = (ImageView) getLayoutHolder().findView(
				R.id.my_map_panel_list_item_tour_preview);
	}

	/**
	 * A geometry without a space is treated as a single point and gets a fixed URI with zero
	 * length and colour. Locale.GERMAN formats %f with a decimal comma, e.g. length 1234.5 becomes
	 * "1234,500000" and 0.0 becomes "0,000000".
	 */
	private String buildPreviewUri(final TourOrPoi detailedTourOrPoi,
			final String geometry, final int width, final int height)
	{
		if (!geometry.contains(" "))
		{
			return String
					.format(Locale.GERMAN, "tourPreview://%s/%f/%d/%d/%d",
							"singlePoint", 0.0, width, height, 0);
		}
		else
		{
			return String
					.format(Locale.GERMAN, "tourPreview://%s/%f/%d/%d/%d",
							detailedTourOrPoi.getId(),
							detailedTourOrPoi.getLength(), width, height,
							getColor(R.color.white));
		}
	}

	@Override
	public void bind(final DetailedTourOrPoi item, final int position)
	{
		title.setText(item.getTitle());
		if (item.getType().isTour())
		{
			// Subtext pieces are joined only when both are non-empty. Example: "5 km" and "1:30 h"
			// give "5 km | 1:30 h", and only a time gives "1:30 h".
			String text = "";
			final String distance = DistanceFormatter.formatDistance(item
					.getLength());
			if (distance != null && !distance.equals(""))
			{
				text += distance;
			}
			final String time = DurationFormatter.formatDuration(
					DurationFormat.HH_MM_h, item.getTime());
			if (time != null && !time.equals(""))
			{
				if (!text.equals(""))
				{
					text = text.concat(" | ");
				}
				text = text.concat(time);
			}
			if (!text.isEmpty())
			{
				subtext.setVisibility(View.VISIBLE);
				subtext.setText(text);
			}
			else
			{
				subtext.setVisibility(View.GONE);
			}
			if (item.hasGeometry())
			{
				final String geometry = item.getGeometry();
				tourPreview.setVisibility(View.VISIBLE);
				// Uses the declared layout size of the preview view, not its measured size, as the
				// preview dimensions.
				final int width = tourPreview.getLayoutParams().width;
				final int height = tourPreview.getLayoutParams().height;
				final String url = buildPreviewUri(item, geometry, width,
						height);
				ImageHelper.displayUrlWithKey(getContext(), url, tourPreview, geometry);
			}
			else
			{
				tourPreview.setVisibility(View.GONE);
			}
		}
		else
		{
			subtext.setVisibility(View.GONE);
			tourPreview.setVisibility(View.GONE);
		}
		// Reset to the default image first, so a recycled row never keeps the previous item's icon
		// when this item has no image id.
		icon.setImageResource(R.drawable.default_image);

		final String imageId = item.getImageId();
		if (imageId != null)
		{
			// Local file or content URIs are loaded as they are; any other id is turned into a
			// square thumbnail URL.
			if (FileUtils.isFileOrContentUri(imageId))
			{
				loadImage(imageId, icon);
			}
			else
			{
				final String url = new ImageUrlBuilder(ImageType.THUMB_SQUARE,
						imageId).getUrl();
				loadImage(url, icon);
			}
		}
	}

	@Override
	public void setSelected(final DetailedTourOrPoi detailedTourOrPoi,
			final boolean selected)
	{
		// The selected argument is ignored; the item's own isSelected() decides the state.
		super.setSelected(detailedTourOrPoi, detailedTourOrPoi.isSelected());
		if (detailedTourOrPoi.hasGeometry())
		{
			// Only the red, green and blue bytes of the hash are kept, giving an opaque colour.
			// Example: hash 0x12345678 gives rgb(0x34, 0x56, 0x78).
			final int absColor = detailedTourOrPoi.hashCode();
			final int color = detailedTourOrPoi.isSelected() ? Color.rgb(
					Color.red(absColor), Color.green(absColor),
					Color.blue(absColor)) : getColor(R.color.darker_gray);
			setTintColor(tourPreview, color);
		}
	}
}
