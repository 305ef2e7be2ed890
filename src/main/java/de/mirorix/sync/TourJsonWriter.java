/*
 * Serialises a routed Tour or a recorded GPX track into the JSON MultiLineString tour format and
 * returns it as a string. Both builders write the same main sections: time_constraint, original
 * geometry, defaultleg routing settings, node_info keyed "0","1",..., coordinates with one
 * coordinate array per leg, and derivedValues with duration and elevation summaries. tourToJson
 * takes legs and statistics from the routing plan and stamps times starting from the current
 * clock, while gpxTrackToJson takes segments, times and totals from the recording. addressToJson
 * writes each node position as x/y.
 */
package de.mirorix.sync;

import android.location.Address;

import de.mirorix.bundles.Tour;
import de.mirorix.location.AddressUtils;
import de.mirorix.objects.GPXTrack;
import de.mirorix.objects.GPXTrackSegment;
import de.mirorix.platform.TourActivity;
import de.mirorix.routing.EncodedGeometry;
import de.mirorix.routing.RoutePlan;
import de.mirorix.routing.RouteStatistics;
import de.mirorix.routing.RouteSummary;
import de.mirorix.routing.RoutingAttribute;
import de.mirorix.routing.RoutingContext;
import de.mirorix.routing.RoutingSetting;
import de.mirorix.util.TextHelper;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class TourJsonWriter extends JsonHelper {

	public static String tourToJson(Tour pTour) {
		RoutingContext routing = pTour.getRoutingContext();

		// Without a routing context, or with no legs, there is nothing to write and null is
		// returned.
		if (routing == null || routing.getLegCount() == 0) {
			return null;
		}

		TourActivity tourType = pTour.getActivity();
		RoutePlan startRoutePlan = routing.getRoutingContainer();
		RouteStatistics routeStatistics = new RouteStatistics(startRoutePlan);

		// Planned tours have no recorded times, so leg times are laid out from the current clock.
		long timeOffset = System.currentTimeMillis();

		JSONObject tour = newJsonObject();
		JSONArray tour_multilinestring = newJsonArray();
		JSONArray attributes = newJsonArray();

		putField(tour, "type", "MultiLineString");
		putField(tour, "datatype_name", tourType.getTourId());

		JSONObject time_constraint = newJsonObject();
		putField(time_constraint, "t", timeOffset);
		putField(tour, "time_constraint", time_constraint);

		if (routing.getEncodedGeometry() != null) {
			putField(tour, "original", toJson(routing.getEncodedGeometry()));
		}
		putField(tour, "defaultleg", toJson(RoutingSetting.fromRouting(pTour)));

		JSONObject derivedValues = newJsonObject();

		// durationSummary
		JSONObject durationSummary = newJsonObject();
		putField(durationSummary, "total_ms", routeStatistics.getTotalDurationMs());
		putField(derivedValues, "durationSummary", durationSummary);
		putField(derivedValues, "totalLength", routeStatistics.getTotalDistance());

		// elevationSummary
		JSONObject elevationSummary = newJsonObject();
		putField(elevationSummary, "ascent", routeStatistics.getTotalAscent());
		putField(elevationSummary, "descent", routeStatistics.getTotalDescent());
		putField(derivedValues, "elevationSummary", elevationSummary);

		putField(tour, "derivedValues", derivedValues);

		JSONObject node_info = newJsonObject();

		// Every waypoint becomes a node, but only waypoints with a following leg get nextleg,
		// coordinates and attributes. With three waypoints and two legs, nodes "0" and "1" have a
		// nextleg and node "2" has an address and geo_xy only.
		for (int i = 0; i < startRoutePlan.getWaypointCount(); i++) {
			Address address = startRoutePlan.getWaypoint(i);

			RouteStatistics legRouteStatistics = null;

			if (i < startRoutePlan.getLegCount()) {
				legRouteStatistics = new RouteStatistics(startRoutePlan, i);
			}

			JSONObject node = newJsonObject();

			final String addressName = AddressUtils.formatAddress(address);

			if (addressName != null) {
				putField(node, "address", addressName);
			}

			final String poiId = AddressUtils.getPoiId(address);

			if (poiId != null) {
				putField(node, "poiId", poiId);
			}

			putField(node, "geo_xy", addressToJson(address));

			if (legRouteStatistics != null) {
				JSONObject nextleg = newJsonObject();
				JSONObject duration_ms = newJsonObject();
				final long duration = legRouteStatistics.getTotalDurationMs();

				putField(duration_ms, "value_ms", duration);
				putField(duration_ms, "flat_speed_kmh", pTour.getWayOptions().getSpeed());
				putField(nextleg, "duration_ms", duration_ms);

				// time_start is the running offset, and time_end adds the leg's duration. Starting
				// at T with legs of 60000 and 30000 ms gives 0:[T,T+60000] and
				// 1:[T+60000,T+90000]. The next leg continues from the updated offset.
				putField(nextleg, "time_start", timeOffset);

				// keep offset
				timeOffset += duration;

				putField(nextleg, "time_end", timeOffset);

				putField(node, "nextleg", nextleg);

				RouteSummary routeSummary = startRoutePlan.getLeg(i);

				// routingengine_final
				putField(nextleg, "routingengine_final", routeSummary.getEngine());

				// Each attribute is stamped with its leg index before serialising so the flat
				// attributes array can be mapped back to legs. Attributes whose toJson is null are
				// left out.
				for (RoutingAttribute attribute : routeSummary.getAttributes()) {
					// update the index
					attribute.setLegIndex(i);

					JSONObject jsonAttribute = toJson(attribute);

					if (jsonAttribute != null) {
						attributes.put(jsonAttribute);
					}
				}

				JSONArray multilinestring = newJsonArray();
				// Geometry is space-separated "lon,lat" style tuples. "11.5,47.2 11.6,47.3"
				// becomes [[11.5,47.2],[11.6,47.3]]. A value that is not a number makes
				// Double.valueOf throw NumberFormatException.
				String[] geometry = routeSummary.getGeometry().split(" ");

				for (String coord : geometry) {
					String[] values = coord.split(",");

					JSONArray cords = newJsonArray();

					for (String value : values) {
						Double cordvalue = Double.valueOf(value);
						cords.put(cordvalue);
					}

					multilinestring.put(cords);
				}

				tour_multilinestring.put(multilinestring);
			}

			putField(node_info, Integer.toString(i), node);
		}

		putField(tour, "node_info", node_info);

		putField(tour, "coordinates", tour_multilinestring);

		putField(tour, "attributes", attributes);

		return tour.toString();
	}

	public static String gpxTrackToJson(TourActivity tourType, GPXTrack pGPXTrack) {

		// A track with blank geometry produces no JSON (null).
		if (!TextHelper.isNotBlank(pGPXTrack.getGeometry())) {
			return null;
		}

		// prepare help variables
		JSONObject tour = newJsonObject();
		JSONObject node_info = newJsonObject();
		JSONArray tour_multilinestring = newJsonArray();

		// prepare json root object
		JSONObject time_constraint = newJsonObject();
		putField(time_constraint, "t", pGPXTrack.getStartTimeMillis());
		putField(time_constraint, "type", "departure");
		putField(tour, "time_constraint", time_constraint);
		putField(tour, "type", "MultiLineString");
		putField(tour, "datatype_name", tourType.getTourId());
		putField(tour, "original", toJson(new EncodedGeometry(pGPXTrack)));
		putField(tour, "defaultleg", toJson(RoutingSetting.fromGpx(tourType, pGPXTrack)));

		// create track segments
		ArrayList<GPXTrackSegment> segments = GPXTrackSegment.createFromTrack(pGPXTrack);

		// write node info elements
		for (int i = 0; i < segments.size(); i++) {

			// prepare variabls
			GPXTrackSegment segment = segments.get(i);
			// Segment i gives node i from its start address and leg times taken from the
			// recording.
			Address node_address = segment.getStartAddress();
			JSONObject node = newJsonObject();

			// write information
			final String node_addressText = AddressUtils.formatAddress(node_address);

			if (node_addressText != null) {
				putField(node, "address", node_addressText);
			}

			putField(node, "geo_xy", addressToJson(node_address));

			// write leg
			JSONObject nextleg = newJsonObject();
			putField(nextleg, "time_start", segment.getStartTimeMillis());
			putField(nextleg, "time_end", segment.getEndTimeMillis());
			putField(node, "nextleg", nextleg);

			// write multiline
			JSONArray multilinestring = newJsonArray();
			String[] geometry = segment.getGeometryString().split(" ");

			for (String coord : geometry) {
				String[] values = coord.split(",");

				JSONArray cords = newJsonArray();
				for (String value : values) {
					Double cordvalue = Double.valueOf(value);
					cords.put(cordvalue);
				}

				multilinestring.put(cords);
			}

			tour_multilinestring.put(multilinestring);

			putField(node_info, Integer.toString(i), node);

			// create endaddress
			if (i == segments.size() - 1) {
				// Segments only give start nodes, so after the last segment its end address is
				// added as one extra node. For n segments the keys run "0" to "n".
				Address endAddress = segment.getEndAddress();
				JSONObject endNode = newJsonObject();

				// write information
				final String endAddressText = AddressUtils.formatAddress(endAddress);

				if (endAddressText != null) {
					putField(endNode, "address", endAddressText);
				}

				putField(endNode, "geo_xy", addressToJson(endAddress));

				putField(node_info, Integer.toString(i + 1), endNode);
			}
		}

		putField(tour, "node_info", node_info);

		// set flattened multiline string
		putField(tour, "coordinates", tour_multilinestring);

		// write derived values
		JSONObject derivedValues = newJsonObject();

		// write attribute summary
		JSONObject attributeSummary = newJsonObject();
		putField(derivedValues, "attributeSummary", attributeSummary);

		// write elevation summary
		JSONObject elevationSummary = newJsonObject();
		putField(elevationSummary, "ascent", pGPXTrack.getAscent());
		putField(elevationSummary, "descent", pGPXTrack.getDescent());
		putField(derivedValues, "elevationSummary", elevationSummary);

		// write duration summary
		JSONObject durationSummary = newJsonObject();
		// getRecordingTime is handled as seconds despite the variable name, and total_ms
		// multiplies it by 1000.
		final long durationMillis = pGPXTrack.getRecordingTime();

		// the recording time is in seconds, we therefore calculate the ms portion
		putField(durationSummary, "total_ms", Math.round(durationMillis * 1000));

		JSONObject durationSummaryHuman = newJsonObject();
		// Splits the seconds into hours, minutes and seconds. For 3725 s, hours=1, minutes=62-60=2
		// and seconds=3725-3600-120=5. ms is always written as 0.
		long hours = TimeUnit.SECONDS.toHours(durationMillis);
		long minutes = TimeUnit.SECONDS.toMinutes(durationMillis) - TimeUnit.HOURS.toMinutes(hours);
		long seconds = TimeUnit.SECONDS.toSeconds(durationMillis) - TimeUnit.HOURS.toSeconds(hours)
				- TimeUnit.MINUTES.toSeconds(minutes);

		putField(durationSummaryHuman, "hours", hours);
		putField(durationSummaryHuman, "minutes", minutes);
		putField(durationSummaryHuman, "seconds", seconds);
		putField(durationSummaryHuman, "ms", 0);

		putField(durationSummary, "human", durationSummaryHuman);

		putField(derivedValues, "durationSummary", durationSummary);

		// set derived values
		putField(tour, "derivedValues", derivedValues);

		return tour.toString();
	}

	private static JSONObject addressToJson(Address pAddress) {

		JSONObject startingPointJson = newJsonObject();
		// x carries longitude and y carries latitude, the reverse of the lat/lon naming order.
		putField(startingPointJson, "x", pAddress.getLongitude());
		putField(startingPointJson, "y", pAddress.getLatitude());

		return startingPointJson;
	}
}
