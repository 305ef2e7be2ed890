/*
 * Builds the Graph API request for a Facebook post: the graph path is always me/feed, and the
 * Bundle holds the post fields. One constructor fills name, caption, description, link and picture
 * from a tour or POI and keeps the item for getTourOrPoi. The other fills message and link from a
 * text-and-URL object and leaves the item null. Each field is added only when its source value is
 * present.
 */
package de.mirorix.share;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;

import de.mirorix.api.ApiCache;
import de.mirorix.images.ImageType;
import de.mirorix.images.ImageUrlBuilder;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.tools.CollectorTexts.Facebook;
import de.mirorix.util.TextHelper;

public class FacebookShareParams {

	private String			graphPath	= "me/feed";
	private Bundle			params		= new Bundle();

	private TourOrPoi tourOrPoi = null;

	/**
	 *
	 * @param context Application context
	 * @param tourOrPoi A Tour or POI to share.
     */
	public FacebookShareParams(final Context context, final DetailedTourOrPoi tourOrPoi){
		// name
		final String title = tourOrPoi.getTitle();
		if (title != null) {
			// The title is cut to at most 60 characters, and the caption repeats the cut name, so
			// a 75-character title gives the same first 60 characters in both fields.
			params.putString("name", title.substring(0, Math.min(title.length(), 60)));
			params.putString("caption", params.getString("name"));
		}

		// description
		String description = null;
		if (tourOrPoi.getLongText() != null) {
			description = tourOrPoi.getLongText();
		} else {
			description = tourOrPoi.getShortText();
		}
		if (description != null) {
			// The cut counts raw HTML characters, so markup uses part of the 200 and the visible
			// text can be shorter; toString then drops the styling.
			params.putString("description", new SpannableString(Html.fromHtml(description.substring(0, Math.min(description
					.length(), 200)))).toString());
		}

		// link
		if (tourOrPoi.isPublicContent()) {
			final String shareURL = ApiCache.getInstance(context).getShareUrl(tourOrPoi);
			params.putString("link", shareURL);
		}

		if (TextHelper.isNotBlank(tourOrPoi.getImageId())) {
			params.putString("picture", new ImageUrlBuilder(ImageType.SHARE, tourOrPoi.getImageId()).getUrl());
		}

		this.tourOrPoi = tourOrPoi;
	}

	/**
	 *
	 * @param context application context
	 * @param facebook An object holding an URL and a text for sharing via Facebook
     */
	public FacebookShareParams(final Context context, final Facebook facebook) {
		// message
		if (facebook.getText() != null) {
			params.putString("message", facebook.getText());
		}

		// link
		if (facebook.getUrl() != null) {
			params.putString("link", facebook.getUrl());
		}

		tourOrPoi = null;
	}

	public String getGraphPath() {
		return graphPath;
	}

	public Bundle getParams() {
		return params;
	}

	public TourOrPoi getTourOrPoi() {
		return tourOrPoi;
	}
}
