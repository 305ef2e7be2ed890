/*
 * Computes and draws a tour's route in one of four modes, passed as the first argument: 1 draws
 * the stored track and all waypoint markers, 2 sets or appends a waypoint from a map location, 3
 * removes a waypoint and 4 clears the list. scheduleTask waits through WaitForMapRunnable until
 * the map exists and then runs the job. doInBackground edits fragment.waylist, requests each
 * missing leg and returns the route's coordinate string only once no leg is missing. onPostExecute
 * hands that string to applyResult, which rebuilds the markers, the route polyline and the camera.
 * The mode, itemPosition, markerOptions and bounding-box fields are written by computeRoute and
 * read by applyResult.
 */
package de.mirorix.fragments;

import android.graphics.Color;
import android.location.Address;
import android.location.Location;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Toast;

import com.drasator.common.AsyncJob;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.application.MyApplication;
import de.mirorix.framework.ActivityResults;
import de.mirorix.geocoding.ChainedGeocoder;
import de.mirorix.images.MarkerIcons;
import de.mirorix.location.AddressUtils;
import de.mirorix.maps.MapOverlayManager;
import de.mirorix.routing.RoutingApi;
import de.mirorix.routing.RoutingProfile;
import de.mirorix.routing.RoutingResult;
import de.mirorix.routing.RouteStatistics;
import de.mirorix.util.DebugLog;
import de.mirorix.util.GeoUtils;
import de.mirorix.util.LayoutUtils;
import de.mirorix.util.LocationConverter;
import de.mirorix.util.NetworkUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

@SuppressWarnings("rawtypes")
class RoutingTask extends AsyncJob {
	/**
	 * Marker options built by computeRoute in modes 1 and 3; applyResult adds them to the map and
	 * then empties the list.
	 */
	private List<MarkerOptions> markerOptions;

	/**
	 * Used only in mode 2, to reverse-geocode a location when no feature name is supplied.
	 */
	private ChainedGeocoder geocoder;
	/**
	 * Taken from args[0]; applyResult branches on it for marker and camera handling.
	 */
	private int mode;
	/**
	 * Bounding box of the drawn route; each min starts above its max, so the first coordinate
	 * replaces both, e.g. lat 52.7 sets minLat and maxLat to 52.7.
	 */
	private double minLat = 81, maxLat = -81;
	private double minLng = 181, maxLng = -181;
	/**
	 * Index of the waypoint edited in mode 2; it stays -1 in the other modes.
	 */
	private int itemPosition = -1;
	final TourMapFragment fragment;

	public RoutingTask(TourMapFragment fragment) {
		this.fragment = fragment;
		this.geocoder = new ChainedGeocoder(fragment.getActivity());
	}

	/**
	 * Applies a finished run to the map; distance is the coordinate string returned by
	 * computeRoute, or null when the route is not complete.
	 */
	@SuppressWarnings("unchecked")
	protected void applyResult(String distance) {
		// Re-enabled first so that dragging comes back even when the run was cancelled.
		fragment.setMarkersDraggable(true);
		// A cancelled run goes to onCancelled, which shows the error toast, and makes no map
		// changes.
		if (this.isCancelled())
			this.onCancelled();
		else {
			FragmentActivity activity = fragment.getActivity();
			if (activity != null)
				activity.supportInvalidateOptionsMenu();
			fragment.progressBar.setVisibility(View.INVISIBLE);
			// Without a map nothing is drawn, but the waylist edits made by computeRoute still
			// stand.
			if (fragment.getMap() != null) {
				String label = "";
				Address address = null;
				switch (mode) {
				// Mode 2 moves the existing marker whose title equals the edited waypoint's label
				// to the new address, instead of rebuilding every marker.
				case 2: // update
					if (itemPosition > -1 && fragment.waylist.getWaypointCount() > itemPosition) {
						address = fragment.waylist.getWaypoint(itemPosition);
					} else {
						// An out-of-range index leaves address null, so no marker is moved below.
						DebugLog.error(getClass(), "asked for itemPosition " + itemPosition + ", but only " + fragment.waylist.getWaypointCount() + " items are available");
					}
					label = TourMapFragment.indexToLabel(itemPosition);
					Iterator<Marker> it = fragment.markerObjects.keySet().iterator();
					while (it.hasNext()) {
						Marker m = it.next();
						if (m.getTitle().equals(label) && address != null) {
							m.setSnippet(AddressUtils.formatAddress(address));
							m.setPosition(LocationConverter.addressToLatLng(address));
						}
						// markers with an empty or space-prefixed title are removed
						if (m.getTitle().equals("") || m.getTitle().startsWith(" ")) {
							m.remove();
							// Removing through the iterator keeps the key-set walk valid while
							// entries are deleted from markerObjects.
							it.remove();
						}
					}

					break;
				// Modes 3 and 4 drop every marker; mode 3 then re-adds the renumbered ones from
				// markerOptions just below, while mode 4 adds none.
				case 3: // remove marker
				case 4: // clear all
					Iterator<Marker> it4 = fragment.markerObjects.keySet().iterator();
					while (it4.hasNext()) {
						Marker m = it4.next();
						m.remove();
					}
					fragment.markerObjects.clear();
					break;
				}

				// Each new marker becomes a key in markerObjects with a null value; clearing the
				// list afterwards stops a repeated call from adding duplicates.
				if (markerOptions != null) {
					for (MarkerOptions markerOption : markerOptions) {
						Marker m = fragment.getMap().addMarker(markerOption);
						fragment.markerObjects.put(m, null);
					}
					markerOptions.clear();
				}

				if (distance != null) {
					// Every line recorded in routeLines leaves the map before the new route is
					// drawn.
					Iterator<Polyline> it3 = fragment.routeLines.iterator();
					while (it3.hasNext()) {
						Polyline line = it3.next();
						line.remove();
					}

					// The string holds space-separated points, each written as longitude,latitude,
					// so "7.30,52.70" yields lat 52.70 and lng 7.30.
					String[] coordinates = distance.split(" ");

					// The line is 6 dp wide, sits at zIndex 2 and is a semi-transparent red with
					// alpha 200 of 255.
					PolylineOptions polyline = new PolylineOptions().width(LayoutUtils.dpToPx(MyApplication.getAppContext(), 6)).zIndex(2)
							.color(Color.argb(200, 255, 50, 50));
					for (String coord : coordinates) {
						String[] coords = coord.split(",");
						double lat = Double.valueOf(coords[1]);
						double lng = Double.valueOf(coords[0]);
						// Widens the bounding box; in mode 1 the box starts from the stored
						// track's bounds, so the camera fits both the track and the route.
						minLat = minLat > lat ? lat : minLat;
						maxLat = maxLat < lat ? lat : maxLat;
						minLng = minLng > lng ? lng : minLng;
						maxLng = maxLng < lng ? lng : maxLng;
						polyline.add(new LatLng(lat, lng));
					}

					// The listener receives the options before they are added to the map.
					if (fragment.markerListener != null) {
						fragment.markerListener.onTourRouteReady(fragment.tour, polyline);
					}

					fragment.routeLines.add(fragment.getMap().addPolyline(polyline));

					// Mode 2 centres on the edited waypoint without tracking; the other modes fit
					// the whole route box, which is skipped while the activity is finishing.
					if (mode == 2) {
						if (itemPosition > -1 && itemPosition < fragment.waylist.getWaypointCount()) {
							address = fragment.waylist.getWaypoint(itemPosition);
							fragment.getMap().animateToLatLngTracked(LocationConverter.addressToLatLng(address), TrackingMode.NONE);
						}
					} else {
						if (activity != null && !activity.isFinishing())
							fragment.getMap().animateToBox(minLat, minLng, maxLat, maxLng);
					}
				} else {
					// With no route string, the old lines are removed and the tour is reported as
					// selected instead of a route.
					Iterator<Polyline> it3 = fragment.routeLines.iterator();
					while (it3.hasNext()) {
						Polyline line = it3.next();
						line.remove();
					}

					if (fragment.markerListener != null) {
						fragment.markerListener.onTourSelected(fragment.tour);
					}
					// With exactly one marker there is no route to fit, so the camera centres on
					// that marker.
					if (fragment.markerObjects.size() == 1) {
						Marker m = fragment.markerObjects.keySet().iterator().next();
						fragment.getMap().animateToCenter(m.getPosition());
					}
				}
				// Reached in both branches whenever the map exists and the run was not cancelled.
				if (fragment.markerListener != null) {
					fragment.markerListener.onRouteSelected(fragment.waylist);
				}
			}
		}
	}

	/**
	 * Draws only the first options, which are the stored track from mode 1. It keeps that line in
	 * fragment.routeLine, apart from routeLines, which is the list applyResult's removal loops
	 * walk.
	 */
	protected void drawPolyline(PolylineOptions... polyline) {
		fragment.routeLine = fragment.getMap().addPolyline(polyline[0]);
	}

	/**
	 * Entry point; new Handler() binds to the calling thread's looper, and the zero delay only
	 * queues the first map check. WaitForMapRunnable then polls until the map can be used, and
	 * args follow computeRoute's layout.
	 */
	public void scheduleTask(final Object... args) {
		Handler handler = new Handler();
		handler.postDelayed(new WaitForMapRunnable(this, handler, args), 0);
	}

	/**
	 * Argument layout: args[0] is the mode. Mode 2 adds a marker label, a Location and an optional
	 * feature-name String; mode 3 adds the Integer waypoint position. Returns the coordinate
	 * string, or null.
	 */
	protected String computeRoute(Object... args) {
		// A fresh list for each run; modes 2 and 4 leave it empty.
		markerOptions = new ArrayList<>();
		MarkerOptions marker = null;
		mode = (Integer) args[0];
		switch (mode) {
		case 1: // normal mode

			// add track
			if (this.fragment.waylist.getGeometry() != null) {
				// The stored geometry is decoded and turned into track options, and its bounds
				// seed the box that applyResult later widens.
				String line = this.fragment.waylist.getGeometry().getEncodedPolylineString();
				line = GeoUtils.decodePolyline(line);
				MapOverlayManager manager = new MapOverlayManager();
				PolylineOptions pathOverlay = manager.createTrackOptions(line, true);
				LatLngBounds bounds = manager.getBounds();
				this.minLat = bounds.southwest.latitude;
				this.minLng = bounds.southwest.longitude;
				this.maxLat = bounds.northeast.latitude;
				this.maxLng = bounds.northeast.longitude;
				// Sent to onProgressUpdate so the track appears before the routing requests
				// finish.
				publishProgress(new PolylineOptions[] { pathOverlay });
			}

			// add marker and routing
			if (this.fragment.waylist.getWaypointCount() > 0) {

				// Markers are built only while a map exists; the legs below are requested either
				// way.
				if (this.fragment.getMap() != null)
					for (int i = 0; i < this.fragment.waylist.getWaypointCount(); i++) {
						Address waypoint = this.fragment.waylist.getWaypoint(i);
						String label = TourMapFragment.indexToLabel(i);
						marker = new MarkerOptions();
						marker.title(label);
						marker.snippet(AddressUtils.formatAddress(waypoint));
						marker.draggable(true);
						marker.position(LocationConverter.addressToLatLng(waypoint));
						marker.icon(MarkerIcons.createLabelIcon(label));
						markerOptions.add(marker);
					}

				// A leg is requested for each index that has none and is not the last; on a round
				// tour with at least two waypoints the last index is also requested. For example,
				// 3 waypoints request indices 0 and 1, and a round tour also requests 2.
				for (int i = 0; i < this.fragment.waylist.getWaypointCount(); i++) {
					if (this.fragment.waylist.getLeg(i) == null) {
						if (i < this.fragment.waylist.getWaypointCount() - 1 || (this.fragment.tour.isRoundTour() && this.fragment.waylist.getWaypointCount() > 1)) {
							RoutingResult wayresult = RoutingApi.requestRoutingForPair(this.fragment.tour, this.fragment.waylist.getLegEndpoints(i));
							if (wayresult != null) {
								// Only this mode reports a success to ActivityResults; modes 2 and
								// 3 only store the leg.
								ActivityResults.setOkResultIfCalled(this.fragment.getActivity());
								this.fragment.waylist.setLegResult(i, wayresult);
							} else {
								// A failed request cancels the job, but this loop has no cancel
								// check, so it goes on requesting later legs.
								this.cancel(false);
							}
						}
					}
				}
			}
			break;
		case 2:
			// add new marker
			itemPosition = TourMapFragment.labelToIndex((String) args[1]);
			// The label maps to the index to replace; an index outside the list appends instead,
			// e.g. index 5 with 3 waypoints adds a fourth.
			Location loc = (Location) args[2];
			Address address;

			// A supplied feature name skips reverse geocoding and builds the address straight from
			// the location.
			if (args.length > 3 && args[3] instanceof String) {
				String featureName = (String) args[3];
				address = new Address(Locale.getDefault());
				address.setLatitude(loc.getLatitude());
				address.setLongitude(loc.getLongitude());
				address.setFeatureName(featureName);
			} else {
				// A null result is turned into an exception so that both failures share one path:
				// cancel the job and leave the switch, which makes the method return null.
				try {
					address = geocoder.reverse(loc);
					if (address == null)
						throw new Exception("Empty result from geocorder");
				} catch (Exception e) {
					e.printStackTrace();
					this.cancel(false);
					break;
				}
			}

			// do routing
			if (itemPosition >= 0 && itemPosition < this.fragment.waylist.getWaypointCount()) {
				this.fragment.waylist.setWaypoint(itemPosition, address);
			} else {
				this.fragment.waylist.addWaypoint(address);
			}

			// Unlike mode 1, this loop stops at the next index once a request has failed.
			for (int i = 0; i < this.fragment.waylist.getWaypointCount(); i++) {
				if (this.isCancelled())
					break;
				if (i < this.fragment.waylist.getWaypointCount() - 1 || (this.fragment.tour.isRoundTour() && this.fragment.waylist.getWaypointCount() > 1)) {
					if (this.fragment.waylist.getLeg(i) == null) {
						RoutingResult wayresult = RoutingApi.requestRoutingForPair(this.fragment.tour, this.fragment.waylist.getLegEndpoints(i));
						if (wayresult != null)
							this.fragment.waylist.setLegResult(i, wayresult);
						else
							this.cancel(false);
					}
				}
			}

			break;
		case 3:
			// delete marker
			int pos = (Integer) args[1];
			// After the removal, the remaining waypoints get markers labelled by their new
			// indices, and applyResult swaps these in for all the old markers.
			this.fragment.waylist.removeWaypoint(pos);

			if (this.fragment.getMap() != null)
				for (int i = 0; i < this.fragment.waylist.getWaypointCount(); i++) {
					Address hp = this.fragment.waylist.getWaypoint(i);
					String label = TourMapFragment.indexToLabel(i);
					marker = new MarkerOptions();
					marker.title(label);
					marker.snippet(AddressUtils.formatAddress(hp));
					marker.draggable(true);
					marker.position(LocationConverter.addressToLatLng(hp));
					marker.icon(MarkerIcons.createLabelIcon(label));
					markerOptions.add(marker);
				}

			for (int i = 0; i < this.fragment.waylist.getWaypointCount(); i++) {
				if (this.isCancelled())
					break;
				if (i < this.fragment.waylist.getWaypointCount() - 1 || (this.fragment.tour.isRoundTour() && this.fragment.waylist.getWaypointCount() > 1)) {
					if (this.fragment.waylist.getLeg(i) == null) {
						RoutingResult wayresult = RoutingApi.requestRoutingForPair(this.fragment.tour, this.fragment.waylist.getLegEndpoints(i));
						if (wayresult != null)
							this.fragment.waylist.setLegResult(i, wayresult);
						else
							this.cancel(false);
					}
				}
			}

			break;
		// Only the list is cleared here; applyResult removes the markers.
		case 4:
			// clear Waylist
			this.fragment.waylist.clearAll();
			break;
		default:
			break;
		}

		// return the route's coordinate string if complete
		if (!this.isCancelled() && this.fragment.waylist.getMissingLegIndices(this.fragment.tour.isRoundTour()).isEmpty()) {
			// An incomplete route returns null, so applyResult removes the old lines instead of
			// drawing a partial route. Otherwise the statistics' description is the coordinate
			// string that applyResult parses.
			RouteStatistics statistic = new RouteStatistics(this.fragment.waylist);
			String description = statistic.getDescription();
			// null while the plan has no leg (fewer than two waypoints)
			if (description != null && description.length() > 0) {
				return description;
			}
		}

		return null;
	}

	@Override
	protected Object doInBackground(Object[] args) {
		return computeRoute(args);
	}

	@Override
	protected void onCancelled() {
		// Undoes the marker lock and progress bar set by onPreExecute. It then picks one message:
		// no network connection first, then the message for the LiftsAndPists profile, else the
		// default message.
		fragment.setMarkersDraggable(true);
		fragment.progressBar.setVisibility(View.INVISIBLE);

		int errorId = R.string.Die_Routinganfrage_lieferte_kein_Ergebnis_;
		if (!NetworkUtils.isConnectedOrConnecting())
			errorId = R.string.Fehler__Bitte_ueberpruefen_Sie_Ihre_Internetverbindung_;
		else if (fragment.tour.getRoutingProfile() == RoutingProfile.LiftsAndPists) {
			errorId = R.string.Das_Routing_ist_nur_innerhalb_des_Skigebiets_moeglich_;
		}

		// The toast needs an attached activity; after detach the message is dropped.
		if (fragment.getActivity() != null)
			Toast.makeText(fragment.getActivity(), errorId, Toast.LENGTH_LONG).show();
	}

	@Override
	protected void onPostExecute(Object result) {
		// Every run that finishes without cancellation reaches applyResult, even when the result
		// is null.
		applyResult((String) result);
	}

	@Override
	protected void onPreExecute() {
		// Markers stay locked while the waylist is being edited; applyResult and onCancelled
		// unlock them.
		fragment.progressBar.setVisibility(View.VISIBLE);
		fragment.setMarkersDraggable(false);
	}

	@Override
	protected void onProgressUpdate(Object[] values) {
		// values is the array given to publishProgress in mode 1.
		drawPolyline((PolylineOptions[]) values);
	}
}
