/*
 * Replacement server (test stand-in; see ReplacementServer): the geocoders the app calls, over the seed's places
 * (towns, streets) and points of interest.
 *  - nominatim.openstreetmap.org /search?q=&limit=&accept-language= : a JSON array of places
 *    ({"display_name","lat","lon","class","type","address":{..}}); /reverse?lat=&lon= : the nearest place, or
 *    {"error":"Unable to geocode"}.
 *  - maps.googleapis.com /maps/api/geocode/json?address= | latlng=lat,lon : {"status":"OK"|"ZERO_RESULTS",
 *    "results":[{"formatted_address","geometry":{"location":{"lat","lng"}},"types","address_components"}]}.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public final class GeocoderHandler implements Handler {

    /** One place the geocoders know: a town, a street or a point of interest. */
    private static final class Place {
        String kind;          // town, street, poi
        String name;
        String road;
        String houseNumber;
        String town;
        String postcode;
        String county;
        String state;
        String country;
        String countryCode;
        double lat;
        double lon;

        String displayName() {
            StringBuilder sb = new StringBuilder(name);
            if (road != null && !road.equals(name)) {
                sb.append(", ").append(road).append(houseNumber != null ? " " + houseNumber : "");
            }
            if (town != null && !town.equals(name)) {
                sb.append(", ").append(town);
            }
            sb.append(", ").append(county).append(", ").append(state).append(", ").append(postcode).append(", ").append(country);
            return sb.toString();
        }

        String formattedAddress() {
            StringBuilder sb = new StringBuilder();
            if (!kind.equals("town")) {
                sb.append(kind.equals("poi") ? name + ", " : "");
                if (road != null) {
                    sb.append(road).append(houseNumber != null ? " " + houseNumber : "").append(", ");
                }
            }
            sb.append(postcode).append(' ').append(town != null ? town : name).append(", ").append(country);
            return sb.toString();
        }

        String searchText() {
            return (name + " " + (road != null ? road : "") + " " + (town != null ? town : "") + " " + postcode + " " + county)
                    .toLowerCase(Locale.ROOT);
        }
    }

    @Override
    public boolean handle(Call call) throws IOException {
        String host = call.host();
        if (host.equals("nominatim.openstreetmap.org")) {
            String lang = call.param("accept-language", ReplacementServer.seed().defaultLanguage());
            if (call.path().equals("/search")) {
                JsonArray out = new JsonArray();
                // The limit is taken as given with no upper bound here, unlike Nominatim, which
                // does not return more than 40 results however high limit is set.
                for (Place p : search(call.param("q", ""), Integer.parseInt(call.param("limit", "10")), lang)) {
                    out.add(nominatim(p));
                }
                call.json(out);
            } else if (call.path().equals("/reverse")) {
                Place p = nearest(Double.parseDouble(call.param("lat", "0")), Double.parseDouble(call.param("lon", "0")), lang);
                if (p == null) {
                    JsonObject err = new JsonObject();
                    err.addProperty("error", "Unable to geocode");
                    call.json(err);
                } else {
                    call.json(nominatim(p));
                }
            } else {
                call.error(404, "not found " + call.path());
            }
            return true;
        }
        if (host.equals("maps.googleapis.com")) {
            if (!call.path().equals("/maps/api/geocode/json")) {
                call.error(404, "not found " + call.path());
                return true;
            }
            // No key parameter is read, so every request gets results in this stub, unlike the
            // Google Geocoding API, which answers REQUEST_DENIED when the key is missing or
            // invalid.
            String lang = call.param("language", ReplacementServer.seed().defaultLanguage());
            List<Place> found = new ArrayList<>();
            if (call.param("latlng") != null) {
                String[] ll = call.param("latlng").split(",");
                // Reverse lookup gives at most one result here, the nearest seed place, while the
                // Google Geocoding API usually returns several results for one point, from the
                // street address up to the country.
                Place p = nearest(Double.parseDouble(ll[0]), Double.parseDouble(ll[1]), lang);
                if (p != null) {
                    found.add(p);
                }
            } else {
                // A missing or blank address gives an empty list and so ZERO_RESULTS in this stub,
                // unlike the Google Geocoding API, which answers INVALID_REQUEST when the request
                // carries no query.
                found = search(call.param("address", ""), 10, lang);
            }
            JsonArray results = new JsonArray();
            for (Place p : found) {
                results.add(google(p));
            }
            JsonObject out = new JsonObject();
            out.addProperty("status", results.size() > 0 ? "OK" : "ZERO_RESULTS");
            out.add("results", results);
            call.json(out);
            return true;
        }
        return false;
    }

    private static List<Place> places(String lang) {
        Seed seed = ReplacementServer.seed();
        List<Place> out = new ArrayList<>();
        for (JsonElement e : seed.file("places").getAsJsonArray("places")) {
            JsonObject s = e.getAsJsonObject();
            Place p = new Place();
            p.kind = s.get("type").getAsString();
            p.name = s.get("name").getAsString();
            p.town = s.has("town") ? s.get("town").getAsString() : p.name;
            p.road = p.kind.equals("street") ? p.name : null;
            p.postcode = s.get("postcode").getAsString();
            p.county = s.get("county").getAsString();
            p.state = s.get("state").getAsString();
            p.country = seed.text(s.get("country"), lang);
            p.countryCode = s.get("countryCode").getAsString();
            p.lat = s.get("lat").getAsDouble();
            p.lon = s.get("lon").getAsDouble();
            out.add(p);
        }
        for (JsonObject o : seed.objects()) {
            String type = o.get("frontendtype").getAsString();
            double[] pos = Seed.position(o);
            if (!(type.equals("poi") || type.equals("hut")) || pos == null) {
                continue;
            }
            Place p = new Place();
            p.kind = "poi";
            p.name = seed.text(o.get("title"), lang);
            p.lat = pos[0];
            p.lon = pos[1];
            Place town = nearestTown(out, p.lat, p.lon);
            p.town = town.name;
            p.postcode = town.postcode;
            p.county = town.county;
            p.state = town.state;
            p.country = town.country;
            p.countryCode = town.countryCode;
            if (o.has("address")) {
                JsonObject a = o.getAsJsonObject("address");
                p.road = a.get("street").getAsString();
                p.houseNumber = a.get("housenumber").getAsString();
                p.town = a.get("town").getAsString();
                p.postcode = a.get("zipcode").getAsString();
            }
            out.add(p);
        }
        return out;
    }

    private static Place nearestTown(List<Place> places, double lat, double lon) {
        Place best = null;
        for (Place p : places) {
            if (p.kind.equals("town") && (best == null
                    || Seed.distance(lat, lon, p.lat, p.lon) < Seed.distance(lat, lon, best.lat, best.lon))) {
                best = p;
            }
        }
        return best;
    }

    /** Places whose texts hold every word of the query; names that start with the query first. */
    private static List<Place> search(String query, int limit, String lang) {
        String q = query.toLowerCase(Locale.ROOT).replace(",", " ").trim();
        List<Place> hits = new ArrayList<>();
        if (q.isEmpty()) {
            return hits;
        }
        for (Place p : places(lang)) {
            String text = p.searchText();
            boolean all = true;
            for (String word : q.split("\\s+")) {
                all &= text.contains(word);
            }
            if (all) {
                hits.add(p);
            }
        }
        hits.sort(Comparator.comparing((Place p) -> !p.name.toLowerCase(Locale.ROOT).startsWith(q))
                .thenComparing(p -> p.kind.equals("town") ? 0 : 1));
        return hits.size() > limit ? hits.subList(0, limit) : hits;
    }

    /** The nearest street or point of interest within 2 km, else the nearest town within 15 km, else null. */
    private static Place nearest(double lat, double lon, String lang) {
        Place best = null;
        Place bestTown = null;
        for (Place p : places(lang)) {
            double d = Seed.distance(lat, lon, p.lat, p.lon);
            if (p.kind.equals("town")) {
                if (d <= 15000 && (bestTown == null || d < Seed.distance(lat, lon, bestTown.lat, bestTown.lon))) {
                    bestTown = p;
                }
            } else if (d <= 2000 && (best == null || d < Seed.distance(lat, lon, best.lat, best.lon))) {
                best = p;
            }
        }
        return best != null ? best : bestTown;
    }

    private static JsonObject nominatim(Place p) {
        JsonObject o = new JsonObject();
        o.addProperty("place_id", Math.abs((p.kind + p.name + p.lat).hashCode()));
        o.addProperty("display_name", p.displayName());
        o.addProperty("lat", Double.toString(p.lat));
        o.addProperty("lon", Double.toString(p.lon));
        o.addProperty("class", p.kind.equals("town") ? "place" : p.kind.equals("street") ? "highway" : "tourism");
        o.addProperty("type", p.kind.equals("town") ? "town" : p.kind.equals("street") ? "residential" : "attraction");
        JsonObject a = new JsonObject();
        if (p.kind.equals("poi")) {
            a.addProperty("tourism", p.name);
        }
        if (p.road != null) {
            a.addProperty("road", p.road);
        }
        if (p.houseNumber != null) {
            a.addProperty("house_number", p.houseNumber);
        }
        a.addProperty("town", p.town != null ? p.town : p.name);
        a.addProperty("county", p.county);
        a.addProperty("state", p.state);
        a.addProperty("postcode", p.postcode);
        a.addProperty("country", p.country);
        a.addProperty("country_code", p.countryCode);
        o.add("address", a);
        return o;
    }

    private static JsonObject google(Place p) {
        JsonObject o = new JsonObject();
        o.addProperty("formatted_address", p.formattedAddress());
        JsonObject location = new JsonObject();
        location.addProperty("lat", p.lat);
        location.addProperty("lng", p.lon);
        JsonObject geometry = new JsonObject();
        geometry.add("location", location);
        geometry.addProperty("location_type", p.kind.equals("town") ? "APPROXIMATE" : "GEOMETRIC_CENTER");
        o.add("geometry", geometry);
        o.addProperty("place_id", "seed-" + Math.abs((p.kind + p.name).hashCode()));
        JsonArray types = new JsonArray();
        types.add(p.kind.equals("town") ? "locality" : p.kind.equals("street") ? "route" : "point_of_interest");
        o.add("types", types);
        JsonArray components = new JsonArray();
        addComponent(components, p.road, "route");
        addComponent(components, p.houseNumber, "street_number");
        addComponent(components, p.town != null ? p.town : p.name, "locality");
        addComponent(components, p.county, "administrative_area_level_3");
        addComponent(components, p.state, "administrative_area_level_1");
        addComponent(components, p.country, "country");
        addComponent(components, p.postcode, "postal_code");
        o.add("address_components", components);
        return o;
    }

    private static void addComponent(JsonArray components, String value, String type) {
        if (value == null) {
            return;
        }
        JsonObject c = new JsonObject();
        c.addProperty("long_name", value);
        c.addProperty("short_name", value);
        JsonArray types = new JsonArray();
        types.add(type);
        c.add("types", types);
        components.add(c);
    }
}
