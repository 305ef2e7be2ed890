package de.mirorix.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.api.ApiCache;
import de.mirorix.application.ExternalStorageDirectories;
import de.mirorix.images.ElevationImages;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.GPXImage;
import de.mirorix.objects.GPXTrack;
import de.mirorix.objects.OoiType;
import de.mirorix.tracking.GpxFileExporter;
import de.mirorix.util.TextHelper;

import java.io.File;
import java.util.ArrayList;

/**
 * Helper class to build a share intent with the correct share options
 * depending on the OoiType.
 */
public class ShareIntentBuilder {

	Activity activity;

	public ShareIntentBuilder(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Creates a footer String for text messages. Uses application name and adds
	 * a link to the app in the store.
	 * 
	 * @return A simple footer String with description and a link to the app in
	 *         the store.
	 */
	private String getFooter() {
		// "\n\n" leaves one blank line before "via", the app name, " App" and the store link with
		// this package name.
		return "\n\n" + activity.getString(R.string.via) + " " + activity.getString(R.string.app_name) + " App\n" + String.format("http://play.google.com/store/apps/details?id=%s", activity.getPackageName());
	}

	/**
	 * Creates a subject line for a simple share intent including the
	 * application name and the name of the TourOrPoi which has to be shared
	 * 
	 * @param resourceId
	 *            An additional string resource to describe share type.
	 * @param selectedItem
	 *            The selected item containing the title-string. This string
	 *            will be part of the subject string
	 * @return A subject string
	 */
	private String getSubject(final int resourceId, final DetailedTourOrPoi selectedItem) {
		return TextHelper.appendRouteResource(activity, resourceId, selectedItem.getTitle());
	}

	/**
	 * Creates a simple share intent with a text. No attachments.
	 * 
	 * @param selectedItem
	 *            The item to share
	 * @return A configured share intent
	 */
	private Intent buildShareIntent(final DetailedTourOrPoi selectedItem) {
		Intent sendIntent;
		sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		// The subject formats the app name resource with the item's title.
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, getSubject(R.string.app_name, selectedItem));
		sendIntent.putExtra(Intent.EXTRA_TEXT, selectedItem.getShareableDescription().concat(getPublicLinkText(selectedItem)).concat(getFooter()));
		return sendIntent;
	}

	/**
	 * Grab attachments and create a matching share intent.
	 * 
	 * @param pOoi
	 *            The item containing content to share.
	 * 
	 * @return An intent which can share text, images and files. Files which
	 *         exist on the device are added as attachments.
	 */
	final Intent createSendIntent(final DetailedTourOrPoi pOoi) {

		Intent sendIntent;
		sendIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
		sendIntent.setType("*/*");
		// Receiving apps get read access to the attached URIs.
		sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		final ArrayList<Uri> uris = new ArrayList<>();

		// GPX Track and extra information
		final boolean isTrack = pOoi instanceof GPXTrack;
		final boolean isPlannedOrRecTrack = pOoi.is(OoiType.PLANNED) || pOoi.is(OoiType.TRACK);
		// Checks only OoiType.TOUR; an item matching no branch gets no subject or text and an
		// empty stream list.
		final boolean isTourOrPOI = pOoi.is(OoiType.TOUR);
		if (isTrack) {
			final String subject = getSubject(R.string.GPX_Track_und_Statistiken_fuer_die_Tour, pOoi);
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
			sendIntent.putExtra(Intent.EXTRA_TEXT, subject.concat(getFooter()));

			// Expects tempFile to have been set by ShareTourTask, which also wrote this GPX file.
			uris.add(Uri.fromFile(GpxFileExporter.createGpxFile(tempFile, pOoi)));
			final File statisticFile = StatisticFileGenerator.getStatisticFile(activity);
			// Optional attachments are added only if they exist on disk.
			if (statisticFile.exists()) {
				uris.add(Uri.fromFile(statisticFile));
			}
			final File elevationImage = ElevationImages.getElevationImageFile(activity);
			if (elevationImage.exists()) {
				uris.add(Uri.fromFile(elevationImage));
			}
			final GPXTrack gpxTrack = (GPXTrack) pOoi;
			if (gpxTrack.getGpxImages() != null) {
				for (final GPXImage gpxImage : gpxTrack.getGpxImages()) {
					// Image ids are used directly as URIs.
					uris.add(Uri.parse(gpxImage.getId()));
				}
			}
		} else if (isPlannedOrRecTrack) {
			final String subject = getSubject(R.string.GPX_Track_fuer_die_Tour, pOoi);
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
			sendIntent.putExtra(Intent.EXTRA_TEXT, subject.concat(getFooter()));
			uris.add(Uri.fromFile(GpxFileExporter.createGpxFile(tempFile, pOoi)));
			final File elevationImage = ElevationImages.getElevationImageFile(activity);
			if (elevationImage.exists()) {
				uris.add(Uri.fromFile(elevationImage));
			}
		} else if (isTourOrPOI) {
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, getSubject(R.string.GPX_Track_fuer_die_Tour, pOoi));
			sendIntent.putExtra(Intent.EXTRA_TEXT, pOoi.getShareableDescription().concat(getPublicLinkText(pOoi)).concat(getFooter()));
			uris.add(Uri.fromFile(GpxFileExporter.createGpxFile(tempFile, pOoi)));
		}
		sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		return sendIntent;
	}

	/**
	 * Non-public content gets an empty string, so no link is shared.
	 */
	private String getPublicLinkText(DetailedTourOrPoi selectedItem) {
		return selectedItem.isPublicContent() ? "\n" + ApiCache.getInstance(activity).getShareUrl(selectedItem) : "";
	}

	/**
	 * Directory of the GPX file, set by ShareTourTask.
	 */
	File tempFile;

	/**
	 * Returns false only for a tour without mounted external storage; other items are shared as
	 * plain text at once.
	 */
	public boolean share(final DetailedTourOrPoi selectedItem) {

		boolean result = true;

		if (selectedItem.isTour()) {

			if (ExternalStorageDirectories.isExternalStorageMounted()) {
				// The task writes the files that the callback's intent attaches.
				com.drasator.common.AsyncRunner.runAsyncThen(new ShareTourTask(this, selectedItem), new ShareIntentCallback(this, selectedItem));
			} else {
				result = false;
			}
		} else {
			final Intent sendIntent = buildShareIntent(selectedItem);
			activity.startActivity(sendIntent);
		}

		return result;
	}
}
