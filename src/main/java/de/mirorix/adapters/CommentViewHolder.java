/*
 * Binds a comment row: the comment's HTML description becomes the title, and the related object's
 * title goes into the distance slot. The rating and icons come from the related object, and the
 * image comes from the comment.
 */
package de.mirorix.adapters;

import android.content.Context;
import android.view.ViewGroup;

import de.mirorix.objects.Comment;
import de.mirorix.objects.TourOrPoi;

public class CommentViewHolder extends TourOrPoiItemHolder
{

	public CommentViewHolder(final Context context, final ViewGroup parent)
	{
		super(context, parent);
	}

	@Override
	public void bind(final TourOrPoi item, final int position)
	{
		final Comment comment = item.getComment();
		final TourOrPoi relatedOoi = comment.getRelatedOoi();

		setTitleHtml(comment.getDescription());
		setDistance(relatedOoi.getTitle());
		bindRating(relatedOoi);
		loadImage(comment.getImageId());
		bindIcons(relatedOoi);
	}
}
