/*
 * Loads and draws the map content for one DetailedTourOrPoi. For a tour with geometry, loadPois
 * publishes a start marker and the colored track, then the tour's POIs or a game's activated
 * stations, read from ApiCache in batches of ten with missing ones reloaded in bulk. For a single
 * point it publishes its marker and, for a ski resort, markers for its lifts and slopes.
 * onProgressUpdate turns each tagged value into map objects registered with the owner's overlay
 * manager. The progress bar shows for the run, and the camera moves once, to the track bounds or
 * else the marker position.
 */
package de.mirorix.fragments;

import android.text.Html;
import android.view.View;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.api.ApiCache;
import de.mirorix.application.AppConfig2;
import de.mirorix.application.Services;
import de.mirorix.markers.ArrowPathOverlay;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.OoiType;
import de.mirorix.objects.Pois;
import de.mirorix.objects.Skiresort;
import de.mirorix.objects.SkiresortLift;
import de.mirorix.objects.SkiresortSlope;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.util.DateFormats;
import de.mirorix.util.DistanceFormatter;
import de.mirorix.util.GeoUtils;
import de.mirorix.util.TextHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Markiert eine Ausgangslage mit POI's, Wegbeschreibungen und deren markante POI's
 */
class PoiMarkerTask extends com.drasator.common.AsyncJob<DetailedTourOrPoi, Object, Object> {

	/**
	 * Every map change goes through this fragment's overlay manager, map controller and marker manager. The
	 * camera is moved at most once per fragment, guarded by its cameraPositioned flag.
	 */
	final MapFragment owner;

	/**
	 * Tags placed first in each publishProgress call; onProgressUpdate uses them to read the rest:
	 * MARKER carries options and a TourOrPoi or null, POLYLINE carries options, the tour id and
	 * the offline flag, RESORT carries a MarkerOptions array.
	 */
	private static final int MARKER = 1;
	private static final int POLYLINE = 2;
	private static final int RESORT = 3;

	PoiMarkerTask(final MapFragment owner) {
		super();
		this.owner = owner;
	}

	/**
	 * Builds one lift or slope marker titled with its name and the open or closed label, centred
	 * on its point by the 0.5 anchor. Icons are looked up in iconCache by drawable id and created
	 * from the resource only on a miss, so each of the three icons is loaded at most once per
	 * createResortMarkers run.
	 */
	private MarkerOptions createSkiresortMarker(final Skiresort skiresort, final LatLng latLng,
			final String name, final boolean isOpen, final String date, final String description,
			final int legth, final Map<Integer, BitmapDescriptor> iconCache) {
		String markerTitle = name.concat(" - ")
				.concat(isOpen ? owner.getString(R.string.Offen) : owner.getString(R.string.Geschlossen));
		BitmapDescriptor markerIcon;

		// Without a current opened state the unknown icon is used and the date text is appended,
		// while the title still carries the label taken from isOpen.
		if (!skiresort.hasCurrentOpenedState()) {
			markerIcon = iconCache.get(R.drawable.btn_unbekannt);

			if (markerIcon == null) {
				markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.btn_unbekannt);
				iconCache.put(R.drawable.btn_unbekannt, markerIcon);
			}
			markerTitle = markerTitle.concat(" ").concat(date);
		} else if (isOpen) {
			markerIcon = iconCache.get(R.drawable.btn_offen);

			if (markerIcon == null) {
				markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.btn_offen);
				iconCache.put(R.drawable.btn_offen, markerIcon);
			}
		} else {
			markerIcon = iconCache.get(R.drawable.btn_geschlossen);

			if (markerIcon == null) {
				markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.btn_geschlossen);
				iconCache.put(R.drawable.btn_geschlossen, markerIcon);
			}
		}

		markerTitle = TextHelper.replaceEvery(markerTitle, 30, " ");


		final StringBuilder markerSnippet = new StringBuilder();

		// A null or empty description adds no line; otherwise its HTML is reduced to plain text
		// before the length line.
		if (description != null && !description.isEmpty()) {
			markerSnippet.append(TextHelper.replaceEvery(Html.fromHtml(description).toString(), 30, " "))
			.append("\n");
		}
		markerSnippet.append(owner.getString(R.string.Laenge)).append(": ")
		.append(DistanceFormatter.toDistance(legth).getFormatted());

		return new MarkerOptions()
		.position(latLng)
		.anchor(0.5f, 0.5f)
		.icon(markerIcon)
		.title(markerTitle)
		.snippet(markerSnippet.toString());
	}

	/**
	 * Returns null for a null resort, otherwise a list that is empty when no lift or slope has a
	 * usable position.
	 */
	private List<MarkerOptions> createResortMarkers(final Skiresort skiresort) {
		List<MarkerOptions> markerOptions = null;

		if (skiresort != null) {
			markerOptions = new ArrayList<MarkerOptions>();
			final Map<Integer, BitmapDescriptor> iconCache = new HashMap<Integer, BitmapDescriptor>();
			String transmission = null;

			if (skiresort.getTransmissionTime() != null) {
				transmission = DateFormats.parseAnyDate(skiresort.getTransmissionTime());
			}

			// The date text is built once for all entries, as (Stand: value), falling back to the
			// Keine_Angabe string when the transmission time is missing or parses to null or
			// empty.
			final String date = "(".concat(owner.getString(R.string.Stand)).concat(": ").concat(
					(transmission == null || transmission.equals("")) ? owner.getString(R.string.Keine_Angabe) : transmission).concat(
							")");

			for (int i = 0; i < skiresort.getLiftCount(); i++) {
				final SkiresortLift lift = skiresort.getLift(i);
				// Lifts without geometry, or whose geometry yields no LatLng, get no marker.
				final LatLng latLng = lift != null && lift.getGeometry() != null ? GeoUtils.parseLatLng(lift.getGeometry()) : null;

				if (latLng != null) {
					final MarkerOptions option = createSkiresortMarker(skiresort, latLng,
							lift.getName(), lift.isOpened(), date, lift.getDescription(), lift.getLength(), iconCache);

					// Lift snippets end with their category; slope snippets below end with their
					// difficulty.
					option.snippet(option.getSnippet().concat(", ").concat(owner.getString(R.string.Art))
							.concat(": ").concat(lift.getCategoryName()));
					markerOptions.add(option);
				}
			}

			for (int i = 0; i < skiresort.getSlopeCount(); i++) {
				final SkiresortSlope slope = skiresort.getSlope(i);
				final LatLng latLng = slope != null && slope.getGeometry() != null ? GeoUtils.parseLatLng(slope.getGeometry()) : null;

				if (latLng != null) {
					final MarkerOptions option = createSkiresortMarker(skiresort, latLng,
							slope.getName(), slope.isOpened(), date, slope.getDescription(), slope.getLength(), iconCache);

					option.snippet(option.getSnippet().concat(", ").concat(owner.getString(R.string.Schwierigkeit))
							.concat(": ").concat(slope.getDifficulty()));
					markerOptions.add(option);
				}
			}
		}
		return markerOptions;
	}

	@Override
	protected Object doInBackground(final DetailedTourOrPoi... params) {
		return loadPois(params);
	}

	@Override
	protected void onPostExecute(final Object result) {
		// The result is always null and is not read; the camera only moves here if the track did
		// not already position it.
		owner.progressBar.setVisibility(View.GONE);

		// Kamera auf Mittelpunkt schwenken
		final LatLng target = owner.overlayManager.getMarkerPosition();

		if (target != null && !owner.cameraPositioned) {
			owner.cameraPositioned = true;
			owner.getMapController().animateToLatLngDefault(target);
		}
	}

	@Override
	protected void onPreExecute() {
		owner.progressBar.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onProgressUpdate(final Object... values) {
		switch ((Integer) values[0]) {
		case MARKER:
			// The start marker of a tour is registered with a null TourOrPoi.
			owner.overlayManager.addMarker(owner.getMapController().addMarker((MarkerOptions) values[1]), (TourOrPoi) values[2]);
			break;
		case POLYLINE:
			final PolylineOptions polyline = (PolylineOptions) values[1];
			// The track also becomes an arrow path overlay with the polyline's color and points,
			// and clustering is switched off once a track is shown.
			owner.getMarkerManager().addOverlay(new ArrowPathOverlay((String) values[2], polyline.getColor(), polyline.getPoints()));
			owner.getMarkerManager().setClusteringEnabled(false);
			owner.overlayManager.addPolyline(owner.getMapController().addPolyline(polyline));

			final Boolean offline = (Boolean) values[3];

			// Kamera auf die Linie ausrichten
			if (owner.overlayManager.hasBounds() && !owner.cameraPositioned) {
				// Set before animating so onPostExecute leaves the bounds-based camera alone.
				owner.cameraPositioned = true;
				owner.getMapController().animateToBounds(owner.overlayManager.getBounds(), offline.booleanValue());
			}
			break;
		case RESORT:
			for (final MarkerOptions option : (MarkerOptions[]) values[1]) {
				owner.overlayManager.addMarker(owner.getMapController().addMarker(option), null);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Reads only params[0] and returns null. A tour without geometry, or a point with a zero
	 * latitude or longitude, publishes nothing.
	 */
	protected Object loadPois(final DetailedTourOrPoi... params) {
		// The layer is prepared with the current location before anything is published.
		owner.overlayManager.setCurrentLocation(owner.currentLocation());

		final DetailedTourOrPoi tour = params[0];

		if(tour.isTour()) {
			final String geometry = tour.getGeometry();

			if(geometry != null) {
				// Startmarker und Linie hinzufügen
				final MarkerOptions marker = owner.overlayManager.createStartMarkerOptions(tour);
				publishProgress(MARKER, marker, null);
				final PolylineOptions polyline = owner.overlayManager.createColoredTrackOptions(geometry, tour.getPolylineColor());
				publishProgress(POLYLINE, polyline, tour.getId(), Boolean.valueOf(tour.isSavedOffline()));

				// eigentliches laden der Marker
				final ApiCache cache = ApiCache.getInstance(owner.getActivity());
				final String id = owner.getArguments().getString("game_id");
				final Pois pois = tour.getPois();

				if(pois != null || id != null) {
					final String dix = AppConfig2.getSessionProvider().resolveLanguage();
					String listidx = "";

					// Ist eine game_id gesetzt, werden deren POI-IDs statt der POIs der Tour verwendet
					final ArrayList<String> ids;
					// A game_id argument takes precedence: its activated stations replace the
					// tour's own POI ids.
					if (id != null)
						ids = Services.getGeoGamePreferences(id).getActivatedStations();
					else
						ids = pois.getPoiIds();
					// Collects the cache results of the current batch, including null for ids not
					// cached; the set drops duplicates.
					final Set<TourOrPoi> datas = new HashSet<TourOrPoi>();

					for(int idx = 0; idx < ids.size() && !isCancelled(); idx++) {
						final String idx2 = ids.get(idx);
						final TourOrPoi data = cache.getDetailedTourOrPoi(idx2, dix);
						datas.add(data);

						// Ids missing from the cache are joined with commas, so misses a and b
						// give a,b, for one bulk reload.
						if(data == null) {
							if(listidx.length() > 0) {
								listidx = listidx.concat("," + idx2);
							} else {
								listidx = listidx.concat(idx2);
							}
						}

						// A batch is flushed after every tenth id and at the last one, so 23 ids
						// flush after indices 9, 19 and 22; a cancel ends the loop before the next
						// id and leaves the open batch unflushed.
						if(idx == ids.size() - 1 || (idx + 1) % 10 == 0) {
							if(listidx.length() > 0) {
								// fehlende Tours nachladen
								final Set<DetailedTourOrPoi> pois2 = cache.getVerboseOois(listidx);
								// nachgeladene Tours speichern
								cache.saveAllDetailedPois(pois2);

								datas.addAll(pois2);
							}

							for(final TourOrPoi datax : datas) {
								// Null entries and items with a zero latitude or longitude get no
								// marker.
								if(datax != null && datax.getLatitude() != 0 && datax.getLongitude() != 0) {
									final MarkerOptions namedMarker = datax.toMarkerOptions();

									publishProgress(MARKER, namedMarker, datax);
								}
							}

							// Set leeren, in dem neue Tours gespeichert werden
							listidx = "";
							// Both buffers are reset so the next batch starts empty.
							datas.clear();
						}
					}
				}
			}
		} else if(tour.getLatitude() != 0 && tour.getLongitude() != 0) {
			final MarkerOptions marker = tour.toMarkerOptions();

			publishProgress(MARKER, marker, null);

			// Ski resorts also get markers for their lifts and slopes, sent together in one RESORT
			// update.
			if (tour.is(OoiType.SKIRESORT)) {
				// create sub-markers
				final List<MarkerOptions> markerOptions = createResortMarkers(tour.getSkiresort());

				if (markerOptions != null && !markerOptions.isEmpty()) {
					publishProgress(RESORT, markerOptions.toArray(new MarkerOptions[markerOptions.size()]), null);
				}
			}
		}

		return null;
	}

}
