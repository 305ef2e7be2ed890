/*
 * Renders the statistics page for a GPX track into an HTML template. fillTemplate casts the object
 * to GPXTrack and keeps it in the track field. It then assigns localized labels and formatted
 * times, speeds, distances and altitudes, and parses the optional blocks only when their data is
 * present. When the WebView finishes loading, onPageFinished reads the stored track and starts an
 * elevation profile task, so no profile is computed unless fillTemplate ran first. isSupported
 * limits this page to GPXTrack objects.
 */
package de.mirorix.conditions;

import android.content.Context;
import android.webkit.WebView;

import template.engine.html.HtmlTemplate;
import de.mirorix.alpregio.Emsland.R;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.GPXTrack;
import de.mirorix.util.DistanceFormatter;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class GpxTrackStatistics extends HtmlPage<DetailedTourOrPoi> {
	/**
	 * Set by fillTemplate and read by onPageFinished. It stays null until a track has been filled
	 * in.
	 */
	private GPXTrack track;
	/**
	 * Decides whether the elevationProfile block is parsed. The one-argument constructor sets it
	 * to true.
	 */
	private final boolean elevationProfileEnabled;
	
	public GpxTrackStatistics(final Context context, boolean elevationProfileEnabled) {
		super(context);
		this.elevationProfileEnabled = elevationProfileEnabled;
	}

	public GpxTrackStatistics(final Context context) {
		this(context, true);
	}

	@Override
	protected String getTemplateName() {
		return "gpxTrackStatisticTemplate.html";
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		// Without a stored track, no elevation profile task is started.
		if (track!=null){
			ElevationProfileTask task = new ElevationProfileTask(view, track);
			task.runOnPool(new Void[0]);
		}
	}

	@Override
	protected void fillTemplate(HtmlTemplate template, DetailedTourOrPoi ooi) {
		// Any object that is not a GPXTrack makes this cast throw ClassCastException. isSupported
		// accepts only GPXTrack.
		this.track = (GPXTrack) ooi;
		// The "#.#" pattern keeps at most one fractional digit and drops a zero fraction, so 12.34
		// becomes "12.3" and 5.0 becomes "5".
		final DecimalFormat fmt = new DecimalFormat("#.#");

		final String title = ooi.getTitle();
		// Everything below depends on a non-null title. A track without a title gets no values
		// assigned at all.
		if (title != null) {
			template.assign("title", title);
			template.assign("distance", ooi.getDistanceString());
			template.assign("Entfernung_von_hier",
					getString(R.string.Entfernung_von_hier));
			template.assign("Allgemein", getString(R.string.Allgemein));
			template.assign("Zeit_insgesamt", getString(R.string.Zeit_insgesamt));
			template.assign("Zeit_in_Bewegung", getString(R.string.Zeit_in_Bewegung));
			template.assign("Strecke", getString(R.string.Strecke));
			template.assign("Gesamtgeschwindigkeit", getString(R.string.Gesamtgeschwindigkeit));
			template.assign("Geschwindigkeit", getString(R.string.Geschwindigkeit));
			template.assign("Geschwindigkeit_in_Bewegung", getString(R.string.Geschwindigkeit_in_Bewegung));
			template.assign("Zeit_pro_Strecke", getString(R.string.Zeit_pro_Strecke));
			template.assign("Strecke_pro_Zeit", getString(R.string.Strecke_pro_Zeit));
			template.assign("Geschwindigkeit_max_", getString(R.string.Geschwindigkeit_max_));

			final long lastModified = track.getGpsTimestampInMillis();
			// A zero timestamp counts as missing, and then lastModifiedBlock is not parsed.
			if(lastModified != 0){
				final SimpleDateFormat sdf = new SimpleDateFormat(
						"dd.MM.yyyy HH:mm:ss", Locale.getDefault());
				template.assign("lastModified", sdf.format(new Date(lastModified)));
				template.assign("Letzte_Aenderung", getString(R.string.Letzte_Aenderung));
				template.parse("lastModifiedBlock");
			}
			
			// Splits seconds into hours, minutes and seconds. 3725 gives "1 : 02 : 05". Hours are
			// not wrapped, so 90000 seconds shows 25 hours.
			int duration = track.getRecordingTime();
			int seconds = duration % 60;
			int minutes = (duration / 60) % 60;
			int hours = duration / 3600;
			template.assign("time",String.format("%d : %02d : %02d", hours, minutes, seconds));
			duration = track.getMovementTime();
			seconds = duration % 60;
			minutes = (duration / 60) % 60;
			hours = duration / 3600;
			template.assign("timeOnMove",String.format("%d : %02d : %02d", hours, minutes, seconds));
			template.assign("length", DistanceFormatter.toDistance(ooi.getLength()).getFormatted());
			template.assign("speed", fmt.format(track.getTotalAverageSpeed()));
			// 1 / speed * 60 turns speed into time per unit length, so speed 12 gives 5. speed /
			// 60 gives 0.2 for the same speed.
			template.assign("timePerLength", fmt.format((1 / track.getTotalAverageSpeed()) * 60));
			template.assign("lengthPerTime", fmt.format((track.getTotalAverageSpeed()) / 60));
			template.assign("speedOnMove", fmt.format(track.getAverageSpeed()));
			template.assign("timePerLengthOnMove", fmt.format((1 / track.getAverageSpeed()) * 60));
			template.assign("lengthPerTimeOnMove", fmt.format((track.getAverageSpeed()) / 60));
			template.assign("maxSpeed", fmt.format(track.getMaxSpeed()));
			template.assign("Hoehe", getString(R.string.Hoehe));
			template.assign("Min_Hoehe", getString(R.string.Min_Hoehe));
			template.assign("Max_Hoehe", getString(R.string.Max_Hoehe));
			template.assign("Aufstieg", getString(R.string.Aufstieg));
			template.assign("Abstieg", getString(R.string.Abstieg));
			
			// The int cast truncates toward zero, so 412.9 shows as 412 and -3.7 shows as -3.
			template.assign("minHeight", Integer.toString((int)track.getMinAltitude()));
			template.assign("maxHeight", Integer.toString((int)track.getMaxAltitude()));
			template.assign("ascent", Integer.toString(track.getAscent()));
			template.assign("descent", Integer.toString(track.getDescent()));
			
			// The profile block needs both the flag and geometry. onPageFinished still starts the
			// task whenever a track was stored.
			if (elevationProfileEnabled && ooi.hasGeometry()) {
				template.parse("elevationProfile");
			}
		}
	}

	@Override
	protected boolean isSupported(DetailedTourOrPoi ooi) {
		return ooi instanceof GPXTrack;
	}
}
