/*
 * Static helpers that link tours and recorded tracks to the tracking screens and to the MYTRACKS
 * basket. Some helpers open TrackingTabActivity, the details screen or the activity menu, partly
 * via the background tasks and callbacks of this package. storeTrack and finishRecordedTrack
 * prepare a GPXTrack and add it to the basket. finishRecordedTrack fills in derived fields in a
 * fixed order, because the GeoJSON and the description read fields set just before them.
 */
package de.mirorix.tracking;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;

import de.mirorix.activities.BaseActivity;
import de.mirorix.activities.DetailsTabActivity;
import de.mirorix.alpregio.Emsland.R;
import de.mirorix.api.BasketHelper;
import de.mirorix.api.DetailedOoiStore;
import de.mirorix.application.AppConfig2;
import de.mirorix.bundles.MenuTree;
import de.mirorix.framework.ProgressCallback;
import de.mirorix.framework.ResultCallback;
import de.mirorix.images.ElevationImages;
import de.mirorix.objects.BasketType;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.ElevationProfile;
import de.mirorix.objects.GPXImage;
import de.mirorix.objects.GPXTrack;
import de.mirorix.objects.Images;
import de.mirorix.objects.Ooi;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.platform.PlatformDataCache;
import de.mirorix.platform.TourActivity;
import de.mirorix.platform.TourActivityTree;
import de.mirorix.sync.TourJsonWriter;
import de.mirorix.util.DistanceFormatter;
import de.mirorix.util.DurationFormat;
import de.mirorix.util.DurationFormatter;
import de.mirorix.util.TextHelper;

import java.text.DecimalFormat;

public class TrackingUtil
{
	/**
	 * Show the tracking activity
	 * 
	 * @param activity
	 */
	public static void startTrackingActivity(final Activity activity)
	{
		final Intent intent = new Intent(activity, TrackingTabActivity.class);
		// Request code 435 lets the caller tell this result apart from the 433 and 2 used by the
		// other launches here.
		activity.startActivityForResult(intent, 435);
	}

	public static void loadGeometryAndOpen(final Activity activity, final DetailedTourOrPoi tourOrPoi)
	{
		final ResultCallback<String> geometryLoadCallback = new GeometryLoadCallback(activity, tourOrPoi);
		// The geometry is read off the UI thread, and GeometryLoadCallback then opens the tracking
		// screen with it.
		new GeometryLoadTask().attach(activity, geometryLoadCallback).execute(tourOrPoi);
	}

	/**
	 * Opens the tracking dialog for the tour, or its details if it has no icon name.
	 * 
	 * @param activity
	 * @param tour
	 */
	public static void openTrackingOrDetails(final Activity activity, final TourOrPoi tour)
	{
		// A blank icon name sends the tour to its details screen. Only tours with an icon name
		// open tracking, with their title as header text.
		if (!TextHelper.isNotBlank(tour.getIconName()))
			DetailsTabActivity.open(activity, tour);
		else
		{
			final Intent intent = new Intent(activity, TrackingTabActivity.class);
			intent.putExtra("headerText", tour.getTitle());
			intent.putExtra("ooi", tour);
			activity.startActivityForResult(intent, 433);
		}
	}

	public static void storeTrack(final Context context, final GPXTrack track)
	{
		// A track without an icon name is handled as freshly recorded. A throwaway TrackRecorder
		// is restored from it to recompute statistics, which are copied back before
		// finishRecordedTrack runs. Other tracks are added to the basket and saved as detailed
		// objects unchanged.
		if (!TextHelper.isNotBlank(track.getIconName()))
		{
			final TrackRecorder recorder = new TrackRecorder();
			recorder.restoreFromTrack(track);
			TrackRecorderService.copyRecorderStats(track, recorder);
			finishRecordedTrack(context, track);
		} else
		{
			BasketHelper.getBasketStore(context).addToBasket((TourOrPoi) track, BasketType.MYTRACKS);
			DetailedOoiStore.saveDetailed(track);
		}
	}

	/**
	 * Loads the activity menu and opens it for a single selection.
	 * 
	 * @param activity
	 * @param ooi
	 *            - CurrentOoi
	 */
	public static void openMenuForOoi(final BaseActivity activity, final Ooi ooi)
	{
		final ProgressCallback<MenuTree> menuLoadCallback = new MenuLoadCallback(activity, ooi);
		new MenuLoadTask(activity).attachProgressCallback(menuLoadCallback).execute();
	}

	public static boolean canTrack(final DetailedTourOrPoi detailedTourOrPoi)
	{
		// A coordinate of exactly 0 counts as missing, so a tour at latitude 0 is never trackable.
		// The tour flag and the app configuration must also allow it.
		return detailedTourOrPoi.getLatitude() != 0
				&& detailedTourOrPoi.getLongitude() != 0
				&& detailedTourOrPoi.isTour()
				&& AppConfig2.hasTrackRecorder();
	}

	public static void finishRecordedTrack(final Context context, final GPXTrack trackSaved)
	{
		trackSaved.setWorkflowState("new");

		// Copy the GPX images into the track's images:
		if (trackSaved.getGpxImages() != null)
		{
			final de.mirorix.objects.Images images = new de.mirorix.objects.Images();
			for (final GPXImage image : trackSaved.getGpxImages())
				images.add(new Images.Image(image));
			trackSaved.setImages(images);
		}
		// Create the elevation image and object
		if (ElevationImages.generateElevationImage(context, trackSaved))
			trackSaved.setElevationProfile(new ElevationProfile(ElevationImages.getElevationKey(trackSaved)));

		// Look up the activity by id, or else by icon name:
		final PlatformDataCache cache = new PlatformDataCache(context);
		final TourActivityTree tree = cache.getActivityTree();
		// An existing activity id wins over the icon name, and both lookups fall back to a
		// default. The chosen activity then overwrites both id and icon name so the two agree.
		final TourActivity activity = trackSaved.getActivityId() != null ? tree.getActivityByIdOrDefault(trackSaved.getActivityId()) : tree.getActivityByIconNameOrDefault(trackSaved.getIconName());
		trackSaved.setActivityId(activity.getTourId());
		trackSaved.setIconName(activity.getIconName());
		// The recording time is divided by 60 and rounded, so 5430 becomes 90.5 and then 91.
		trackSaved.setTime(Math.round(trackSaved.getRecordingTime() / 60f));

		// Both the GeoJSON and the description depend on the activity and the time set above. The
		// basket add comes last so the stored track already carries them.
		trackSaved.setGeoJson(TourJsonWriter.gpxTrackToJson(activity, trackSaved));
		trackSaved.setLongText(buildTrackDescription(context, trackSaved));
		BasketHelper.getBasketStore(context).addToBasket(trackSaved, BasketType.MYTRACKS);
	}

	/**
	 * Builds an HTML summary from paragraphs: a heading, then start date, distance and durations,
	 * speeds, and altitudes. Each section is left out when its values are not positive.
	 */
	private static String buildTrackDescription(final Context context, final GPXTrack trackSaved)
	{
		StringBuilder b = new StringBuilder();
		b.append("<p><strong>").append(context.getString(R.string.Aufgezeichnete_Tour)).append("</strong></p> ");
		if (trackSaved.getStartTimeMillis() > 0)
			b.append("<p>").append(DateUtils.formatDateTime(context, trackSaved.getStartTimeMillis(), DateUtils.FORMAT_SHOW_TIME
					| DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE))
					.append("</p> ");
		final boolean hasLength = trackSaved.getLength() > 0;
		final boolean hasTime = trackSaved.getTime() > 0;
		if (hasLength || hasTime)
		{
			b.append("<p>");
			if (hasLength)
				b.append(context.getString(R.string.Strecke)).append(": ").append(DistanceFormatter.formatDistance(trackSaved.getLength()))
						.append("<br>");
			if (hasTime)
			{
				// Total time is formatted as stored, while movement time is first divided by 60.
				b.append(context.getString(R.string.Zeit_insgesamt)).append(": ")
						.append(DurationFormatter.formatDuration(DurationFormat.HH_HOURS_MM_MINUTES, Math.round(trackSaved.getTime())));
				if (trackSaved.getMovementTime() > 0)
					b.append("<br>")
							.append(context.getString(R.string.Zeit_in_Bewegung))
							.append(": ")
							.append(DurationFormatter.formatDuration(DurationFormat.HH_HOURS_MM_MINUTES,
									Math.round(trackSaved.getMovementTime() / 60l)));
			}
			b.append("</p> ");
		}
		final boolean hasAverage = trackSaved.getTotalAverageSpeed() > 0;
		final boolean hasMax = trackSaved.getMaxSpeed() > 0;
		if (hasAverage || hasMax)
		{
			b.append("<p>");
			// "#.#" keeps at most one decimal, so 12.34 prints as 12.3 and 5.0 as 5.
			DecimalFormat df = new DecimalFormat("#.#");
			if (hasAverage)
			{
				b.append(context.getString(R.string.Gesamtgeschwindigkeit)).append(": ").append(df.format(trackSaved.getTotalAverageSpeed()))
						.append(" " + context.getString(R.string.km_h));
				if (trackSaved.getAverageSpeed() > 0)
					b.append("<br>").append(context.getString(R.string.Geschwindigkeit_in_Bewegung)).append(": ")
							.append(df.format(trackSaved.getAverageSpeed())).append(" " + context.getString(R.string.km_h));
				b.append("<br>");
			}
			if (hasMax)
				b.append(context.getString(R.string.Geschwindigkeit_max_)).append(": ").append(df.format(trackSaved.getMaxSpeed()))
						.append(" " + context.getString(R.string.km_h));
			b.append("</p> ");
		}
		// The block appears once any of the four values is nonzero, and then all four are printed,
		// with min and max cut to whole numbers.
		if (trackSaved.getAscent() != 0 || trackSaved.getDescent() != 0 || trackSaved.getMinAltitude() != 0 || trackSaved.getMaxAltitude() != 0)
			b.append("<p>").append(context.getString(R.string.Aufstieg)).append(": ").append(Integer.toString(trackSaved.getAscent()))
					.append(" " + context.getString(R.string.Meter)).append("<br>")
					.append(context.getString(R.string.Abstieg)).append(": ").append(Integer.toString(trackSaved.getDescent()))
					.append(" " + context.getString(R.string.Meter)).append("<br>")
					.append(context.getString(R.string.Niedrigster_Punkt)).append(": ").append(Integer.toString((int) trackSaved.getMinAltitude()))
					.append(" " + context.getString(R.string.Meter)).append("<br>")
					.append(context.getString(R.string.Hoechster_Punkt)).append(": ").append(Integer.toString((int) trackSaved.getMaxAltitude()))
					.append(" " + context.getString(R.string.Meter)).append("</p>");
		return b.toString();
	}
}
