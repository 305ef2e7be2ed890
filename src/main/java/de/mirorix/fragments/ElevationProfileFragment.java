/*
 * Draws an elevation profile with androidplot: altitude against the distance travelled along a
 * route of locations decoded from an encoded string, plus an optional series of labelled markers.
 * newInstance packs the locations, route length, markers and image flag into arguments. onCreate
 * turns them into parallel lists of distances, altitudes, marker positions and labels.
 * onCreateView builds the plot from those lists, so onCreate must run first. createImage calls
 * both methods directly, without a host, lays the view out at a size derived from the screen and
 * copies its drawing cache into a bitmap.
 */
package de.mirorix.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidplot.Plot;
import com.androidplot.ui.AnchorPosition;
import com.androidplot.ui.SizeMetrics;
import com.androidplot.ui.SizeLayoutType;
import com.androidplot.ui.TextOrientationType;
import com.androidplot.ui.XLayoutStyle;
import com.androidplot.ui.YLayoutStyle;
import com.androidplot.xy.BoundaryMode;
import com.androidplot.xy.LineAndPointFormatter;
import com.androidplot.xy.PointLabelFormatter;
import com.androidplot.xy.SimpleXYSeries;
import com.androidplot.xy.XYPlot;
import com.androidplot.xy.XYStepMode;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.framework.InflatedView;
import de.mirorix.util.GeoUtils;
import de.mirorix.util.LayoutUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ElevationProfileFragment extends Fragment {

	private double length;
	private boolean largeMarkers;
	/**
	 * Double.MIN_VALUE is the smallest positive double, not the most negative one, so a route
	 * whose altitudes are all zero or below leaves the upper range bound just above zero.
	 */
	private double maxAltitude = Double.MIN_VALUE;

	private List<Double> altitudes;
	private List<Double> distances;
	private List<Double> markerAltitudes;
	private List<Double> markerDistances;

	/**
	 * Package-private for ElevationPointLabeler. It runs parallel to markerAltitudes and
	 * markerDistances, one entry per marker.
	 */
	List<String> markerLabels;

	/**
	 * With no host activity, getActivity() is null here, so onCreateView falls back to the
	 * inflater's context.
	 */
	public static Bitmap createImage(Context context, String encodedLocations, double length, ArrayList<Location> markers) {
		final ElevationProfileFragment instance = ElevationProfileFragment.newInstance(encodedLocations, length, markers, true);
		instance.onCreate(null);
		final View view = instance.onCreateView((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE), null, null);
		if (view != null) {
			view.setDrawingCacheEnabled(true);

			final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			final int width = metrics.widthPixels;
			final int height = metrics.heightPixels;
			// Example: a 1080 x 1920 screen gives smallerSide 864 (1080 * 0.8) and biggerSide
			// 1920, so the image is 1920 wide and 864 tall whatever the screen's orientation.
			final int smallerSide = (int)(((width > height) ? height : width) * 0.8);
			final int biggerSide = (width <= height) ? height : width;
			view.measure(View.MeasureSpec.makeMeasureSpec(biggerSide, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(smallerSide, View.MeasureSpec.EXACTLY));
			view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
			view.buildDrawingCache();
		}
		// Bitmap.createBitmap copies the drawing cache into a new bitmap; a null view gives a null
		// result.
		return view != null ? Bitmap.createBitmap(view.getDrawingCache()) : null;
	}

	public static ElevationProfileFragment newInstance(String encodedLocations, double length, ArrayList<Location> markers, boolean isBitmap) {
		ElevationProfileFragment instance = new ElevationProfileFragment();
		Bundle arguments = new Bundle();
		arguments.putParcelableArrayList("locations", GeoUtils.parseLocations(encodedLocations));
		arguments.putDouble("length", length);
		// An empty marker list is not stored, so onCreate finds no "markers" key and builds no
		// marker series.
		if (markers != null && markers.size() > 0) {
			arguments.putParcelableArrayList("markers", markers);
		}
		arguments.putBoolean("imageLayout", isBitmap);
		instance.setArguments(arguments);
		return instance;
	}

	/**
	 * Builds the running distance for each location, starting at 0, by summing the gaps between
	 * neighbours. It switches to km when routeLength is 1000 or more, the same threshold
	 * configureDomain uses, so data and axis share a unit. Example: routeLength 2500 with gaps of
	 * 1200 m and 1300 m gives 0, 1.2 and 2.5.
	 */
	private List<Double> computeDistances(ArrayList<Location> locations, double routeLength) {
		final double sFactor = routeLength >= 1000 ? 0.001 : 1;
		final List<Double> distances = new ArrayList<Double>();
		double length = 0.0;
		distances.add(0.0);
		for (int i = 1; i < locations.size(); i++) {
			length += de.mirorix.routeguidance.GeoUtils.distanceBetween(locations.get(i - 1), locations.get(i));
			// length / routeLength * routeLength gives back the running length, apart from
			// floating-point rounding.
			distances.add((length / routeLength * routeLength) * sFactor);
		}
		return distances;
	}

	/**
	 * Fixes only the upper bound at the highest altitude, with five subdivisions and whole-number
	 * labels; the lower bound is left to the plot.
	 */
	private void configureRange(XYPlot plot) {
		plot.setRangeValueFormat(new DecimalFormat("#"));
		plot.setRangeUpperBoundary(maxAltitude, BoundaryMode.FIXED);
		plot.setRangeStep(XYStepMode.SUBDIVIDE, 5);
	}

	/**
	 * Converts the length to km from 1000 m up, so the bound uses the same unit as
	 * the distances. Example: 2500 m gives bound 2.5, format "#.#" and label "km". The length
	 * field itself stays in metres, so the view can be created again.
	 */
	private void configureDomain(XYPlot plot) {
		DecimalFormat domainFormat;
		String label;
		double bound = length;
		if (length >= 1000) {
			domainFormat = new DecimalFormat("#.#");
			bound = length / 1000.0;
			label = "km";
		} else {
			domainFormat = new DecimalFormat("#");
			label = "m";
		}
		plot.getDomainLabelWidget().setText(label);
		plot.setDomainValueFormat(domainFormat);

		plot.setDomainUpperBoundary(bound, BoundaryMode.FIXED);
		plot.setDomainStep(XYStepMode.SUBDIVIDE, 5);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Each list is recreated here, so running onCreate again does not add to data from an
		// earlier run.
		largeMarkers = false;
		altitudes = new ArrayList<Double>();
		markerAltitudes = new ArrayList<Double>();
		markerDistances = new ArrayList<Double>();
		markerLabels = new ArrayList<String>();

		// Without both "locations" and "length" the lists stay empty and no distances are
		// computed.
		if (getArguments() != null && getArguments().containsKey("locations") && getArguments().containsKey("length")) {

			final ArrayList<Location> markers = new ArrayList<Location>();
			if (getArguments().containsKey("markers")) {
				markers.addAll(getArguments().<Location>getParcelableArrayList("markers"));
			}

			length = getArguments().getDouble("length");
			ArrayList<Location> locations = getArguments().getParcelableArrayList("locations");

			for (Location location : locations) {
				maxAltitude = location.getAltitude() > maxAltitude ? location.getAltitude() : maxAltitude;
				altitudes.add(location.getAltitude());
			}

			distances = computeDistances(locations, length);

			for (int i = 0; i < markers.size(); i++) {
				final Location marker = markers.get(i);
				final String title;
				// A non-null "title" extra is used as the label; otherwise the label is a letter
				// from the marker's index, so the first marker gets A and the third gets C.
				if (marker.getExtras() != null
					&& marker.getExtras().containsKey("title")
					&& marker.getExtras().getString("title") != null) {
					title = marker.getExtras().getString("title");
				} else {
					title = Character.toString((char) (i + 'A'));
				}
				// A single title longer than one character switches the whole marker series to the
				// big-marker format.
				if (title.length() > 1) {
					largeMarkers = true;
				}
				markerLabels.add(title);

				// Linear search for the route point nearest the marker. The strict comparison
				// keeps the earlier index on ties, and an empty route leaves index 0.
				int closest = 0;
				float closestDistance = Float.MAX_VALUE;

				for (int k = 0; k < locations.size(); k++) {
					float distance = marker.distanceTo(locations.get(k));
					if (distance < closestDistance) {
						closest = k;
						closestDistance = distance;
					}
				}

				// The marker's own altitude wins when present and not NaN; otherwise it takes the
				// nearest route point's altitude. Its x position always comes from that nearest
				// point, so it sits on the profile's distance axis.
				if (marker.hasAltitude() && !Double.isNaN(marker.getAltitude())) {
					markerAltitudes.add(marker.getAltitude());
				} else {
					markerAltitudes.add(altitudes.get(closest));
				}
				markerDistances.add(distances.get(closest));
			}
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final Context context;
		// createImage has no host activity, so the inflater's context is used.
		if (getActivity() == null) {
			context = inflater.getContext();
		} else {
			context = getActivity();
		}
		final InflatedView inflatedView = InflatedView.inflateWithInflater(R.layout.elevation_profile_fragment, inflater, container);

		final XYPlot plot = (XYPlot) inflatedView.findView(R.id.elevation_profile_fragment_plot);

		plot.getRangeLabelWidget().position(
			LayoutUtils.dpToPx(context, 16.0F),
			XLayoutStyle.ABSOLUTE_FROM_LEFT,
			LayoutUtils.dpToPx(context, 5.0F),
			YLayoutStyle.ABSOLUTE_FROM_TOP,
			AnchorPosition.LEFT_TOP);
		plot.getRangeLabelWidget().setOrientation(TextOrientationType.HORIZONTAL);

		plot.getDomainLabelWidget().position(
			LayoutUtils.dpToPx(context, 10.0F),
			XLayoutStyle.ABSOLUTE_FROM_RIGHT,
			LayoutUtils.dpToPx(context, 2.0F),
			YLayoutStyle.ABSOLUTE_FROM_BOTTOM,
			AnchorPosition.RIGHT_BOTTOM);

		plot.setBorderStyle(Plot.BorderStyle.NONE, 0f, 0f);
		plot.setPlotMargins(0, 0, 0, 0);
		plot.setPlotPadding(0, 0, 0, 0);

		plot.getGraphWidget().position(
			0,
			XLayoutStyle.ABSOLUTE_FROM_CENTER,
			0,
			YLayoutStyle.ABSOLUTE_FROM_CENTER,
			AnchorPosition.CENTER);
		plot.getGraphWidget().setSize(
			new SizeMetrics(
				0,
				SizeLayoutType.FILL,
				0,
				SizeLayoutType.FILL));
		plot.getGraphWidget().getGridBackgroundPaint().setAlpha(150);
		plot.getGraphWidget().getDomainGridLinePaint().setColor(Color.WHITE);
		plot.getGraphWidget().getDomainGridLinePaint().setPathEffect(new DashPathEffect(new float[]{
			3,
			3
		}, 1));
		plot.getGraphWidget().getRangeGridLinePaint().setColor(Color.LTGRAY);
		plot.getGraphWidget().getRangeGridLinePaint().setPathEffect(new DashPathEffect(new float[]{
			3,
			3
		}, 1));
		plot.getGraphWidget().getDomainOriginLinePaint().setColor(Color.WHITE);
		plot.getGraphWidget().getRangeOriginLinePaint().setColor(Color.WHITE);

		final float padding = LayoutUtils.dpToPx(context, 13.0F);
		// The top padding is 1.5 times the other sides, truncated to an int.
		plot.setGridPadding(padding, (int)(padding * 1.5), padding, padding);
		// Removing the title and legend widgets leaves the graph widget, set to FILL above, the
		// whole plot area.
		plot.getLayoutManager().remove(plot.getTitleWidget());
		plot.getLayoutManager().remove(plot.getLegendWidget());

		configureRange(plot);
		configureDomain(plot);

		LineAndPointFormatter formatter = new LineAndPointFormatter();
		formatter.setPointLabelFormatter(new PointLabelFormatter());
		FormatterConfig.configure(context, formatter, R.xml.elevationprofile_main_line_point_formatter);
		// Set after the XML configuration, so this fill alpha is what takes effect.
		formatter.getFillPaint().setAlpha(170);

		final SimpleXYSeries elevationSeries = new SimpleXYSeries(distances, altitudes, "Elevation");
		plot.addSeries(elevationSeries, formatter);

		// The marker series is added only when at least one marker was resolved; its labels come
		// from ElevationPointLabeler by index.
		if (markerAltitudes.size() > 0) {

			formatter = new LineAndPointFormatter();
			final PointLabelFormatter labelFormatter = new PointLabelFormatter();
			formatter.setPointLabelFormatter(labelFormatter);
			formatter.setPointLabeler(new ElevationPointLabeler(this));

			if (largeMarkers) {
				// Big markers move their labels down by 7 dp, converted with dpToPx, and use their
				// own formatter XML.
				labelFormatter.vOffset = LayoutUtils.dpToPx(context, 7.0F);
				FormatterConfig.configure(context, formatter, R.xml.elevationprofile_bigmarker_line_point_formatter);
			} else {
				FormatterConfig.configure(context, formatter, R.xml.elevationprofile_marker_line_point_formatter);
			}

			final SimpleXYSeries markerSeries = new SimpleXYSeries(markerDistances, markerAltitudes, "ElevationMarkers");
			plot.addSeries(markerSeries, formatter);
		}

		// In image mode the plot gets a rounded border and a transparent graph background.
		if (getArguments() != null && getArguments().getBoolean("imageLayout", false)) {
			final float rounding = LayoutUtils.dpToPx(context, 15.0F);
			plot.setBorderStyle(Plot.BorderStyle.ROUNDED, rounding, rounding);
			plot.getGraphWidget().getBackgroundPaint().setColor(Color.TRANSPARENT);
		}

		final View view = inflatedView.getView();
		// When the view has no layout params, the height is not fixed here; a caller's measure, as
		// in createImage, decides it.
		if (view.getLayoutParams() != null) {
			// fixed profile height of 150 dp
			view.getLayoutParams().height = LayoutUtils.dpToPxRounded(context, 150);
		}
		return view;
	}
}
