/*
 * Shows a tour's route statistics as a read-only panel. onCreateView inflates the statistics
 * layout and binds each value view. onViewCreated then reads the "tour" parcelable from the
 * arguments, builds RouteStatistics from its route plan and fills the views through
 * showStatistics. Without arguments or a tour, the views keep their layout defaults.
 */
package de.mirorix.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.bundles.Tour;
import de.mirorix.framework.InflatedView;
import de.mirorix.routing.RouteStatistics;
import de.mirorix.util.DurationFormat;
import de.mirorix.util.DurationFormatter;
import de.mirorix.views.SelectionButton;
import de.mirorix.views.Separator;

import java.util.Locale;

public class TourStatisticFragment extends BaseFragment {
	/**
	 * Bound in onCreateView; showStatistics must run after that, and onViewCreated guarantees
	 * this.
	 */
	private SelectionButton durationButton;
	private SelectionButton movementButton;
	private SelectionButton distanceButton;
	private SelectionButton altitudeMinButton;
	private SelectionButton altitudeMaxButton;
	private SelectionButton ascentButton;
	private SelectionButton descentButton;
	private SelectionButton paceSpeedButton;
	private SelectionButton paceTimeButton;
	private SelectionButton paceDistanceButton;
	private Separator elevationSeparator;
	private ImageView elevationImage;


	/**
	 * One decimal in the default locale, so the decimal separator follows the device, e.g. 12.345
	 * with "km/h" gives "12.3 km/h" in English and "12,3 km/h" in German.
	 */
	private String formatWithUnit(double value, String unit) {
		return String.format(Locale.getDefault(), "%.1f " + unit, value);
	}

	/**
	 * Whole metres followed by the unit, e.g. 1250 gives "1250 m".
	 */
	private String formatMeters(int meters) {
		return String.format(Locale.getDefault(), "%d m", meters);
	}

	private void showStatistics(RouteStatistics statistics) {
		durationButton.setValueText(statistics.getFormattedDuration());
		// Movement shows the same formatted duration as the total duration.
		movementButton.setValueText(statistics.getFormattedDuration());
		distanceButton.setValueText(statistics.getDistanceShort());

		altitudeMinButton.setValueText(formatMeters(statistics.getMinAltitude()));
		altitudeMaxButton.setValueText(formatMeters(statistics.getMaxAltitude()));
		ascentButton.setValueText(formatMeters(statistics.getTotalAscent()));
		descentButton.setValueText(formatMeters(statistics.getTotalDescent()));

		// The average speed, labelled km/h, drives all three pace values.
		double speed = statistics.getAverageSpeed();
		paceSpeedButton.setValueText(formatWithUnit(speed, getString(R.string.km_h)));

		// Pace in minutes per kilometre, e.g. 12 km/h gives 60 / 12 = 5.0; a zero or negative
		// speed gives 0 instead of an infinite pace.
		double minutesPerKilometer = speed > 0 ? (60 / speed) : 0;

		String time = DurationFormatter.formatDuration(DurationFormat.MM_SS_min, minutesPerKilometer);
		paceTimeButton.setValueText(time + "/" + getString(R.string.km));

		// Kilometres per minute, e.g. 12 km/h / 60 = 0.2, shown as "0.2 km/min".
		paceDistanceButton.setValueText(formatWithUnit(speed / 60, getString(R.string.km) + "/min"));

		boolean hasLegs = statistics.hasLegs();
		// Without legs the separator is hidden but keeps its space, while the image is removed
		// from the layout entirely.
		elevationSeparator.setVisibility(hasLegs ? View.VISIBLE : View.INVISIBLE);
		elevationImage.setVisibility(hasLegs ? View.VISIBLE : View.GONE);

		if (hasLegs) {
			// The profile image is drawn from the description, total distance and location list of
			// the same statistics object.
			elevationImage.setImageBitmap(ElevationProfileFragment.createImage(getContext(),
																			   statistics.getDescription(),
																			   statistics.getTotalDistance(),
																			   statistics.getLocations()));

		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The casts expect the layout's ids to be SelectionButton, Separator and ImageView views.
		InflatedView inflatedView = InflatedView.inflateWithInflater(R.layout.fragment_tourplanning_statistic, inflater, container);
		durationButton = (SelectionButton) inflatedView.findView(R.id.statistic_common_duration);
		movementButton = (SelectionButton) inflatedView.findView(R.id.statistic_common_movement);
		distanceButton = (SelectionButton) inflatedView.findView(R.id.statistic_common_distance);
		
		altitudeMinButton = (SelectionButton) inflatedView.findView(R.id.statistic_altitude_min);
		altitudeMaxButton = (SelectionButton) inflatedView.findView(R.id.statistic_altitude_max);
		ascentButton = (SelectionButton) inflatedView.findView(R.id.statistic_altitude_ascent);
		descentButton = (SelectionButton) inflatedView.findView(R.id.statistic_altitude_descent);
		
		paceSpeedButton = (SelectionButton) inflatedView.findView(R.id.statistic_pace_speed);
		paceTimeButton = (SelectionButton) inflatedView.findView(R.id.statistic_pace_time);
		paceDistanceButton = (SelectionButton) inflatedView.findView(R.id.statistic_pace_distance);

		elevationSeparator = (Separator) inflatedView.findView(R.id.statistic_elevation_separator);
		elevationImage = (ImageView) inflatedView.findView(R.id.statistic_elevation_image);

		return inflatedView.getView();
	}

	@Override
	public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Both an argument bundle and a "tour" entry are needed; otherwise nothing is filled in.
		if (getArguments() != null) {
			Tour tour = getArguments().getParcelable("tour");
			if (tour != null) {
				RouteStatistics statistics = new RouteStatistics(tour.getRoutePlan());
				showStatistics(statistics);
			}
		}
	}
}
