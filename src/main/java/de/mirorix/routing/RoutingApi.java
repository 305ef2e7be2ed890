/*
 * Requests routes and crossing data from a directions service over HTTP and turns the JSON replies
 * into RoutingResult and Crossings objects. The public request methods build a query URI from the
 * tour's routing profile and way options. openRequestStream then posts that query, or returns null
 * when offline. The parse step keeps only results that report themselves valid. Request and parse
 * failures are printed and end in a null return. Routing for a leg pair falls back once from the
 * standard engine to OSRM.
 */
package de.mirorix.routing;

import android.location.Address;
import android.net.Uri;
import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import de.mirorix.api.JsonSerializer;
import de.mirorix.application.AppConfig2;
import de.mirorix.application.ServerUrls;
import de.mirorix.application.MyApplication;
import de.mirorix.bundles.Tour;
import de.mirorix.framework.HttpRequest;
import de.mirorix.routeguidance.Crossings;
import de.mirorix.util.DebugLog;
import de.mirorix.util.NetworkUtils;

import java.io.InputStream;
import java.util.Locale;

public class RoutingApi {

    public static Crossings fetchCrossings(String geographyPoint) {
        // Returns null for a null or empty point list, when offline, or when the reply fails to
        // parse or is not valid.
        Crossings crossings = null;
        if (geographyPoint != null && geographyPoint.length() > 0) {
            Uri.Builder builder = new Uri.Builder();
            builder.scheme(ServerUrls.getScheme());
            builder.authority("directions.example");
            builder.path(RoutingEngine.CROSSINGS.getPath());
            builder.appendQueryParameter("format", "js");
            builder.appendQueryParameter("buffer", "15");
            builder.appendQueryParameter("app", AppConfig2.getSessionProvider().getProjectId());
            // points come as "lon,lat" separated by blanks, the query expects "lat,lon"
            String[] points = geographyPoint.split(" ");
            String q = "";
            for (String point : points) {
                String[] pp = point.split(",");
                // A point without a comma leaves pp with one element, so pp[1] throws before any
                // request is sent.
                double latitude = Double.valueOf(pp[1]);
                double longitude = Double.valueOf(pp[0]);
                // Example: "7.1,52.3 7.2,52.4" becomes "from:52.3,7.1 to:52.4,7.2", with every
                // point after the first prefixed by " to:".
                q = q.concat(q.equals("") ? "from:" : " to:").concat(latitude + "," + longitude);
            }
            builder.appendQueryParameter("q", q);

            InputStream stream = openRequestStream(builder.build());
            if (stream != null) {
                try {
                    JsonReader reader = JsonSerializer.openReader(stream);
                    Crossings result = new Gson().fromJson(reader, Crossings.class);
                    DebugLog.info(RoutingApi.class, "CROSSINGS_RESULT_STATUS: " + result.getStatus());
                    reader.close();
                    stream.close();
                    if (result.isValid()) {
                        crossings = result;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The finally block closes the stream even when parsing throws.
                    try {
                        stream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return crossings;
    }

    private static RoutingResult fetchRouting(Uri.Builder rb) {
        RoutingResult routingResult = null;
        InputStream stream = openRequestStream(rb.build());
        if (stream != null) {
            try {
                JsonReader reader = JsonSerializer.openReader(stream);
                RoutingResult result = new Gson().fromJson(reader, RoutingResult.class);
                DebugLog.info(RoutingApi.class, "ROUTING_RESULT_STATUS: " + result.getStatus());
                reader.close();
                stream.close();
                if (result.isValid()) {
                    // fillOrigin runs on each attribute only for a valid result, before the result
                    // is returned.
                    for (RoutingAttribute attribute : result.getAttributes()) {
                        attribute.fillOrigin();
                    }
                    routingResult = result;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    stream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return routingResult;
    }

    public static RoutingResult requestRouting(Tour tour, Address startAddress, Address endAddress) {
        RoutingResult r = null;
        if (startAddress != null && endAddress != null) {
            RoutingEngine engine = getEngine(tour);
            Uri.Builder rb = buildRoutingUri(tour, startAddress, endAddress, engine);
            if (rb != null) {
                // This path asks for crossing data in the route. Unlike requestRoutingForPair, it
                // neither tags the result with its engine nor falls back to another engine.
                rb.appendQueryParameter("crossings", "1");
                r = fetchRouting(rb);
            }
        }
        return r;
    }

    private static RoutingResult requestRoutingWithEngine(Tour tour, Address w1, Address w2, RoutingEngine engine) {
        RoutingResult routingResult = null;
        Uri.Builder rb = buildRoutingUri(tour, w1, w2, engine);
        if (rb != null) {
            routingResult = fetchRouting(rb);
            if (routingResult != null) {
                routingResult.setEngine(engine);
            } else if (engine == RoutingEngine.STANDARD) {
                DebugLog.info(RoutingApi.class,
                        "No valid routing result found. Trying again using OSRM.");
                routingResult = requestRoutingWithEngine(tour, w1, w2, RoutingEngine.OSRM);
            }
        }
        return routingResult;
    }

    public static RoutingResult requestRoutingForPair(Tour tour, Pair<Address, Address> leg) {
        RoutingResult routingResult = null;
        // Both endpoints must be present, otherwise null is returned without a request.
        if (leg != null && leg.first != null && leg.second != null) {
            RoutingEngine engine = getEngine(tour);
            routingResult = requestRoutingWithEngine(tour, leg.first, leg.second, engine);
        }
        return routingResult;
    }

    private static RoutingEngine getEngine(Tour tour) {
        return tour.getRoutingProfile().getEngine();
    }

    private static InputStream openRequestStream(Uri uri) {
        InputStream stream = null;
        if (NetworkUtils.isConnectedOrConnecting()) {
            DebugLog.error(RoutingApi.class, "ROUTING_REQUEST: " + uri.toString());
            // The query part is sent as the POST body, while the full URI with its query is the
            // target.
            stream = new HttpRequest(MyApplication.getAppContext()).postBody(uri.toString(), uri.getQuery()).openStream();
        }
        return stream;
    }

    private static String formatLatLon(Address address) {
        // Double.toString ignores the locale, so latitude and longitude keep a dot, e.g.
        // "52.3,7.1".
        String location = Double.toString(address.getLatitude());
        location += ",";
        location += Double.toString(address.getLongitude());
        return location;
    }

    private static Uri.Builder buildRoutingUri(Tour tour, Address startAddress, Address endAddress, RoutingEngine engine) {
        Uri.Builder r = new Uri.Builder();
        r.scheme(ServerUrls.getScheme());
        r.authority("directions.example");
        r.path(engine.getPath());
        String sportPreset = tour.getRoutingProfile().getApiType();
        // Speed is formatted with Locale.US to one decimal, so 15 becomes "15.0" and the cost
        // expression keeps a dot whatever the device locale.
        r.appendQueryParameter("costff", String.format("(sport-preset %s %s %s)", sportPreset, tour
                .getWayOptions().getWayType().getKey(), String.format(Locale.US, "%.1f", tour
                .getWayOptions().getSpeed())));
        // Start and end snapping use the same preset expression built from the sport preset.
        r.appendQueryParameter("fromsnap", String.format("(preset 100 %s 200)", sportPreset));
        r.appendQueryParameter("tosnap", String.format("(preset 100 %s 200)", sportPreset));
        r.appendQueryParameter("format", "js");
        r.appendQueryParameter("jsgeom", "(string 0 1 2)");
        r.appendQueryParameter("linref", "(crossing waytype street routes)");
        r.appendQueryParameter("app", "mobile.android." + AppConfig2.getSessionProvider().getProjectId());
        String q = "from:" + formatLatLon(startAddress) + " to:" + formatLatLon(endAddress);
        r.appendQueryParameter("q", q);
        return r;
    }
}
