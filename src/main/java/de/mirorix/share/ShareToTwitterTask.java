/*
 * Posts a tweet for a tour or POI on a background thread. The text is the title cut to 60
 * characters, a space and the item's share URL, plus the share image when the item has an image
 * id. The outcome goes back through the manager's handler, as a TwitterSharedNotifier on success
 * or an error toast on a TwitterException. The progress dialog is dismissed in a finally block
 * after the post attempt.
 */
package de.mirorix.share;

import android.app.ProgressDialog;
import android.widget.Toast;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.api.ApiCache;
import de.mirorix.images.ImageType;
import de.mirorix.images.ImageUrlBuilder;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.util.TextHelper;

import java.io.IOException;
import java.net.URL;
import java.net.URLDecoder;

import twitter4j.StatusUpdate;
import twitter4j.TwitterException;

class ShareToTwitterTask implements Runnable {

	final TwitterShareManager manager;

	final DetailedTourOrPoi		poi;
	final ProgressDialog		progressDialog;

	ShareToTwitterTask(final TwitterShareManager tw_manager,
			final DetailedTourOrPoi poi, final ProgressDialog pProgressDialog) {
		manager = tw_manager;

		this.poi = poi;
		progressDialog = pProgressDialog;
	}

	@Override
	public void run() {

		String shareUrl = ApiCache.getInstance(manager.context).getShareUrl(this.poi);

		String title = this.poi.getTitle();
		title = title.length() > 60 ? title.substring(0, 60) : title;

		final String fullmessage = title + " " + shareUrl;

		final StatusUpdate status = new StatusUpdate(fullmessage);

		if (TextHelper.isNotBlank(poi.getImageId())) {
			try {
				final String url = new ImageUrlBuilder(ImageType.SHARE, poi.getImageId()).getUrl();
				// The image URL is URL-decoded before it is opened. A failed image fetch is only
				// printed, and the tweet is still sent without media.
				status.setMedia("image",
						new URL(URLDecoder.decode(url, "UTF-8")).openConnection().getInputStream());
			} catch (final IOException ioe) {
				ioe.printStackTrace();
			}
		}

		try {
			manager.twitter.updateStatus(status);
			manager.handler.post(new TwitterSharedNotifier(this));
		} catch (final TwitterException te) {
			te.printStackTrace();
			manager.handler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(manager.context, R.string.Beim_Senden_der_Daten_trat_ein_Fehler_auf_, Toast.LENGTH_LONG).show();
				}
			});
		} finally {
			progressDialog.dismiss();
		}
	}
}
