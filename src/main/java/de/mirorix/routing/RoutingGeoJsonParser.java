/*
 * Parses a routing GeoJSON document into the parts a RoutePlan needs: waypoint addresses, per-leg
 * summaries, request settings, the encoded original geometry and the total duration. All parsing
 * happens in the constructor in a fixed order, filling maps keyed by leg or node index. The
 * getters combine these maps: node i lies at the start of leg i, and there is one more node than
 * legs. A blank string, or one that is not a JSON object, leaves every map empty, so getAddresses
 * and getLegs return empty results.
 */
package de.mirorix.routing;

import android.location.Address;
import android.location.Location;

import com.google.gson.Gson;

import de.mirorix.util.DebugLog;
import de.mirorix.util.TextHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoutingGeoJsonParser {

    private String dataType;
    private Gson gson = new Gson();

    private List<RoutingAttribute> attributes = new ArrayList<>();
    /**
     * Keyed by position in the coordinates array; elements that are not arrays leave gaps in the
     * keys.
     */
    private TreeMap<Integer, List<Location>> legCoordinates = new TreeMap<>();
    private TreeMap<Integer, Address> nodeAddresses = new TreeMap<>();
    private TreeMap<Integer, GeoJsonNode.NextLeg> nextLegs = new TreeMap<>();

    private RoutingSetting defaultLeg;
    private RoutingTimeConstraint timeConstraint;
    private EncodedGeometry original;
    private long totalDurationMs;
    private RoutingRequest cachedSummary;

    public RoutingGeoJsonParser(String geoJson) {

        if (TextHelper.isNotBlank(geoJson)) {
            try {
                JSONObject json = new JSONObject(geoJson);
                parseObject(json);
            } catch (JSONException e) {
                DebugLog.error(getClass(), "error while parsing geoJson string: " + geoJson);
                e.printStackTrace();
            }
        }
    }

    /**
     * Linear scan over every attribute, so each leg costs one pass over the full list.
     */
    private List<RoutingAttribute> attributesOfLeg(int legIndex) {

        ArrayList<RoutingAttribute> result = new ArrayList<>();
        for (int i = 0; i < attributes.size(); i++) {
            RoutingAttribute attribute = attributes.get(i);
            if (attribute != null && attribute.getLegIndex() == legIndex) {
                result.add(attribute);
            }
        }
        return result;
    }

    /**
     * parseNodeInfo must follow parseCoordinates, because the number of nodes it reads comes from
     * the parsed leg count.
     */
    private void parseObject(JSONObject json) {

        parseOriginal(json);
        parseLegDefaults(json);
        parseTimeConstraint(json);
        parseAttributes(json);
        parseCoordinates(json);
        parseNodeInfo(json);
        parseDuration(json);
    }

    private void parseOriginal(JSONObject json) {

        JSONObject originalJson = json.optJSONObject("original");
        // A missing original object leaves the geometry null, and RoutePlan stores it that way.
        if (originalJson != null) {
            String s = originalJson.toString();
            original = gson.fromJson(s, EncodedGeometry.class);
        }
    }

    private void parseLegDefaults(JSONObject json) {

        JSONObject defaultLegJson = json.optJSONObject("defaultleg");
        if (defaultLegJson != null) {
            defaultLeg = gson.fromJson(defaultLegJson.toString(), RoutingSetting.class);
        }
        // The data type falls back from datatype_name to the default leg's icon name, and both a
        // missing value and hikingTourTrail end up as hiking.
        dataType = json.optString("datatype_name", null);
        if (dataType == null && defaultLeg != null) {
            dataType = defaultLeg.getIconName();
        }
        if (dataType == null || dataType.equals("hikingTourTrail")) {
            dataType = "hiking";
        }
    }

    private void parseTimeConstraint(JSONObject json) {

        JSONObject timeConstraintJson = json.optJSONObject("time_constraint");
        // An absent time_constraint leaves the field null for the summary.
        if (timeConstraintJson != null) {
            timeConstraint = gson.fromJson(timeConstraintJson.toString(), RoutingTimeConstraint.class);
        }
    }

    private void parseAttributes(JSONObject json) {

        JSONArray attributesJson = json.optJSONArray("attributes");
        if (attributesJson != null) {
            for (int i = 0; i < attributesJson.length(); i++) {
                Object o = attributesJson.opt(i);
                // Null entries and entries that Gson maps to null are skipped, so attributes never
                // holds null.
                if (o != null) {
                    RoutingAttribute attr = gson.fromJson(o.toString(), RoutingAttribute.class);
                    if (attr != null) {
                        attributes.add(attr);
                    }
                }
            }
        }
    }

    private void parseCoordinates(JSONObject json) {

        JSONArray coords = json.optJSONArray("coordinates");
        if (coords != null) {
            for (int i = 0; i < coords.length(); i++) {
                JSONArray leg = coords.optJSONArray(i);
                if (leg != null) {
                    List<Location> legPoints = new ArrayList<>();
                    for (int j = 0; j < leg.length(); j++) {
                        // each point is [longitude, latitude, optional altitude]
                        JSONArray xyz = leg.optJSONArray(j);
                        Location location = new Location("JSONParser");
                        location.setLongitude(xyz.optDouble(0));
                        location.setLatitude(xyz.optDouble(1));
                        // Altitude is set only when a third value is present.
                        if (xyz.length() > 2) {
                            location.setAltitude(xyz.optDouble(2));
                        }
                        legPoints.add(location);
                    }
                    legCoordinates.put(i, legPoints);
                }
            }
        }
    }

    private void parseNodeInfo(JSONObject json) {

        JSONObject nodeInfo = json.optJSONObject("node_info");
        if (nodeInfo != null) {
            // node_info is read for keys "0" up to and including the leg count, e.g. "0", "1" and
            // "2" for two legs.
            for (int i = 0; i <= legCoordinates.size(); i++) {
                JSONObject node = nodeInfo.optJSONObject(Integer.toString(i));
                if (node != null) {
                    // Address and next-leg info are stored independently, so a node may supply one
                    // without the other.
                    GeoJsonNode geoJsonNode = gson.fromJson(node.toString(), GeoJsonNode.class);
                    Address address = geoJsonNode != null ? geoJsonNode.getAddress() : null;
                    if (address != null) {
                        nodeAddresses.put(i, address);
                    }
                    GeoJsonNode.NextLeg nextLeg = geoJsonNode != null ? geoJsonNode.getNextLeg() : null;
                    if (nextLeg != null) {
                        nextLegs.put(i, nextLeg);
                    }
                }
            }
        }
    }

    private void parseDuration(JSONObject json) {

        JSONObject derived = json.optJSONObject("derivedValues");
        if (derived != null) {
            JSONObject duration = derived.optJSONObject("durationSummary");
            if (duration != null) {
                // optLong yields 0 when total_ms is absent, and with a zero total RoutePlan skips
                // spreading the duration over legs.
                totalDurationMs = duration.optLong("total_ms");
            }
        }
    }

    public List<Address> getAddresses() {

        List<Address> result = new ArrayList<>();
        Location l;
        for (int i = 0; i <= legCoordinates.size(); i++) {
            Address address = nodeAddresses.get(i);
            if (address == null) {
                // without node info use the first point of this leg or the last point of the previous leg
                List<Location> coords = legCoordinates.get(i);
                if (coords != null && coords.size() > 0) {
                    // Only longitude and latitude are copied into the new address.
                    l = coords.get(0);
                    address = new Address(Locale.getDefault());
                    address.setLongitude(l.getLongitude());
                    address.setLatitude(l.getLatitude());
                } else {
                    List<Location> prevLegCoords = legCoordinates.get(i - 1);
                    if (prevLegCoords != null && prevLegCoords.size() > 0) {
                        l = prevLegCoords.get(prevLegCoords.size() - 1);
                        address = new Address(Locale.getDefault());
                        address.setLongitude(l.getLongitude());
                        address.setLatitude(l.getLatitude());
                    }
                }
            }
            // A closed route drops the final node, which coincides with the start: two legs give
            // addresses for nodes 0 and 1 when closed, and 0, 1 and 2 when open.
            if (address != null && (i < legCoordinates.size() || !getSummary().isClosed())) {
                result.add(address);
            }
        }
        return result;
    }

    public TreeMap<Integer, RouteSummary> getLegs() {

        TreeMap<Integer, RouteSummary> result = new TreeMap<>();
        for (int i = 0; i < legCoordinates.size(); i++) {
            List<Location> coords = legCoordinates.get(i);
            GeoJsonNode.NextLeg leg = nextLegs.get(i);
            // A leg is built only when both its points and its next-leg info exist, so the result
            // may skip indices.
            if (coords != null && leg != null) {
                List<RoutingAttribute> legAttributes = attributesOfLeg(i);
                RouteSummary routeSummary = new RouteSummary(leg, coords, legAttributes);
                result.put(i, routeSummary);
            }
        }
        return result;
    }

    public RoutingRequest getSummary() {

        // Built once on the first call and then reused; getAddresses relies on it for the closed
        // flag.
        if (cachedSummary == null) {
            cachedSummary = new RoutingRequest(dataType, defaultLeg, legCoordinates, timeConstraint);
        }
        return cachedSummary;
    }

    public EncodedGeometry getOriginal() {

        return original;
    }

    public long getTotalDurationMs() {

        return totalDurationMs;
    }
}
