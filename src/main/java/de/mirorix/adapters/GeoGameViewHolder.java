/*
 * Binds a geo game row: the game's title is shown as HTML, while the snippet, image and icons come
 * from the object the game relates to.
 */
package de.mirorix.adapters;

import android.content.Context;
import android.view.ViewGroup;

import de.mirorix.objects.GeoGame;
import de.mirorix.objects.TourOrPoi;

public class GeoGameViewHolder extends TourOrPoiItemHolder
{

	public GeoGameViewHolder(final Context context, final ViewGroup parent)
	{
		super(context, parent);
	}

	@Override
	public void bind(final TourOrPoi item, final int position)
	{
		final GeoGame geoGame = item.getGeoGame();
		final TourOrPoi relatedOoi = geoGame.getRelatedOoi();

		setTitleHtml(geoGame.getTitle());
		setDistance(relatedOoi.getSnippetString(false));
		loadImage(relatedOoi.getImageId());
		bindIcons(relatedOoi);
	}
}
