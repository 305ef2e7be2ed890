/*
 * Converts between Location lists, 'lng,lat[,h[,time]]' strings with space-separated points,
 * LatLng lists and the encoded polyline format, and derives altitude figures. Most string inputs
 * pass through parseLocations, so its longitude-first order and tolerance rules carry over to
 * encodePolyline, getAscent, getDescent and the rounded min/max helpers. Descent is computed as
 * the ascent of the reversed point list, so both share one smoothing routine.
 */
package de.mirorix.util;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

public class GeoUtils {

    public static String formatCoordinates(double latitude, double longitude) {
        // A freshly made Location has no altitude, so the result is just 'lng,lat'.
        Location location = new Location("geometry");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return formatLocation(location);
    }

    /** Formatiere Location als 'lng,lat' oder 'lng,lat,h' */
    public static String formatLocation(Location location) {
        return formatLocationWithOptions(location, false);
    }

    /**
     * Formatiere Location als 'lng,lat' oder 'lng,lat,h' oder 'lng,lat,h,time'
     * oder 'lng,lat,0,time'
     */
    private static String formatLocationWithOptions(Location location, boolean withtime) {
        StringBuilder sb = new StringBuilder();
        sb.append(Double.toString(location.getLongitude()));
        sb.append(",");
        sb.append(Double.toString(location.getLatitude()));
        if (location.hasAltitude()) {
            sb.append(",");
            // The cast truncates toward zero: 12.9 becomes 12, -3.7 becomes -3.
            sb.append(Integer.toString((int) location.getAltitude()));
        }
        // Time is added only when requested and positive; without altitude, "7.1,52.3" with time
        // 5000 becomes "7.1,52.3,0,5000".
        if (withtime && location.getTime() > 0) {
            // fehlende Hoehe als 0 ergaenzen, damit die Zeit an vierter Stelle steht
            if (!location.hasAltitude()) {
                sb.append(",0");
            }
            sb.append(",");
            sb.append(Long.toString(location.getTime()));
        }
        return sb.toString();
    }

    public static String formatLocations(List<Location> points) {
        return formatLocationsWithOptions(points, false);
    }

    /**
     * Formatiere Liste von Location Daten als 'lng,lat' oder 'lng,lat,h',
     * einzelne Punkte sind durch Leerzeichen getrennt
     */
    private static String formatLocationsWithOptions(List<Location> points, boolean withtime) {
        // Null or empty lists give an empty string.
        String result = "";
        if (points != null && points.size() != 0) {
            StringBuilder sb = new StringBuilder();
            // The first point is written with the same options as the others.
            sb.append(formatLocationWithOptions(points.get(0), withtime));
            for (int i = 1; i < points.size(); i++) {
                sb.append(" ");
                sb.append(formatLocationWithOptions(points.get(i), withtime));
            }
            result = sb.toString();
        }
        return result;
    }

    /**
     * parsen einer Polyline in eine Liste von Location Daten Geparst werden
     * dabei lng,lat und h! Wenn (h) nicht vorhanden ist, bleibt die altitude
     * unberuehrt => ist zuvor nichts gesetzt, ist altitude == 0
     * */
    public static ArrayList<Location> parseLocations(String polyline) {
        ArrayList<Location> result = new ArrayList<Location>();
        if (polyline != null) {
            // Doubled spaces leave empty tokens, which split into a single field and are skipped
            // like any point with fewer than two fields.
            String[] points = polyline.split(" ");
            for (int i = 0; i < points.length; i++) {
                String[] coordinates = points[i].split(",");
                if (coordinates != null && coordinates.length >= 2) {
                    Location location = new Location("location_" + i);
                    // A bad longitude or latitude throws NumberFormatException out of this method,
                    // unlike the optional fields.
                    location.setLongitude(Double.parseDouble(coordinates[0]));
                    location.setLatitude(Double.parseDouble(coordinates[1]));
                    // Blank, unparsable or NaN altitudes leave the location without altitude
                    // instead of failing.
                    if (coordinates.length > 2 && coordinates[2] != null && !coordinates[2].trim().equals("")) {
                        try {
                            double alt = Double.parseDouble(coordinates[2]);
                            if (!Double.isNaN(alt)) {
                                location.setAltitude(alt);
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        if (coordinates.length > 3) {
                            try {
                                // The fourth field is read as a long first; failing that, as
                                // decimal seconds cast to long before multiplying, so "12.5" gives
                                // 12000.
                                location.setTime(Long.parseLong(coordinates[3]));
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                                try {
                                    location.setTime((long) Double.parseDouble(coordinates[3]) * 1000);
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                            }
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    result.add(location);
                }
            }
        }
        return result;
    }

    /**
     * Parsen einer String-Darstellung von Koordinatenpaaren "x1,y1 x2,y2 x3,y3"
     * in eine Liste
     */
    public static List<LatLng> parseLatLngs(String polyline) {
        List<LatLng> result = new ArrayList<LatLng>();
        if (polyline != null) {
            String[] points = polyline.split(" ");
            for (int i = 0; i < points.length; i++) {
                // Each token is 'lng,lat'; parseLatLng swaps it into LatLng's latitude-first order
                // and returns null for tokens with fewer than two fields.
                LatLng latLng = parseLatLng(points[i]);
                if (latLng != null) {
                    result.add(latLng);
                }
            }
        }
        return result;
    }

    /*
     * Werte aus linestring string in eine liste speichern werden sample-abstaende mitgegeben,
     * iteriere enstprechend nur ueber diese
     */
    public static List<LatLng> parseLatLngSampled(String polyline, int sampleSize) {
        List<LatLng> result = new ArrayList<LatLng>();
        if (polyline != null) {
            String[] points = polyline.split(" ");
            int sample = 0;
            // The stride is sample + 1: 25 points with sampleSize 10 give sample 2 and indices 0,
            // 3, ..., 24, nine points; with no more points than sampleSize all are kept.
            // sampleSize must be positive, as even "" splits into one token and 0 would divide by
            // zero.
            if (points.length > sampleSize) {
                sample = points.length / sampleSize;
            }
            for (int i = 0; i < points.length; i = i + sample + 1) {
                LatLng latLng = parseLatLng(points[i]);
                if (latLng != null) {
                    result.add(latLng);
                }
            }
        }
        return result;
    }

    public static LatLng parseLatLng(String point) {
        LatLng result = null;
        String[] xy = point.split(",");
        if (xy != null && xy.length >= 2) {
            result = new LatLng(Double.parseDouble(xy[1]), Double.parseDouble(xy[0]));
        }
        return result;
    }

    /** Kodiert einen Linestring im Polyline-Format, je Punkt Breite vor Laenge */
    public static String encodePolyline(String linestring) {
        List<Location> path = parseLocations(linestring);
        StringBuffer result = new StringBuffer();
        long prevY = 0;
        long prevX = 0;

        for (Location point : path) {
            // Values are rounded to 1e-5 degrees and written as differences from the previous
            // point, starting from 0,0, so the first point carries its absolute value.
            long y = Math.round(point.getLatitude() * 100000);
            long x = Math.round(point.getLongitude() * 100000);

            appendEncodedValue((y - prevY), result);
            appendEncodedValue((x - prevX), result);

            prevX = x;
            prevY = y;
        }

        return (result.toString());
    }

    private static void appendEncodedValue(long value, StringBuffer result) {
        // Zig-zag step: a non-negative value doubles, a negative one becomes the complement of its
        // double, so -1 turns into 1 and the low bit marks the sign.
        if (value < 0)
            value = ~(value << 1);
        else
            value <<= 1;

        // Emits 5-bit chunks low first, setting 0x20 on all but the last and adding 63: 17 doubles
        // to 34, giving (2|32)+63 = 'a', then 1+63 = '@', so "a@".
        while (value >= 0x20) {
            result.append(Character.toChars((int) ((value & 0x1F) | 0x20) + 63));
            value >>= 5;
        }

        result.append(Character.toChars((int) value + 63));
    }

    /** Dekodiert eine Polyline in durch Leerzeichen getrennte Koordinatenpaare */
    public static String decodePolyline(String encodedStr) {
        // Null or empty input gives null rather than an empty string.
        if (encodedStr == null || encodedStr.isEmpty()) {
            return null;
        }

        int len = encodedStr.length();
        int index = 0;
        int lat = 0;
        int lng = 0;
        StringBuilder sb = new StringBuilder();

        while (index < len) {
            int b;
            int shift = 0;
            // Starting at 1 and subtracting an extra 1 per character makes the 0x20 continuation
            // bits cancel across chunks, leaving the sum of the plain 5-bit chunks; "a@" gives
            // 1+33 = 34, then adds 0 and stops on b = 0.
            int result = 1;
            do {
                // The string must hold complete pairs; a truncated one runs past the end and
                // charAt throws.
                b = encodedStr.charAt(index++) - 63 - 1;
                result += b << shift;
                shift += 5;
            } while (b >= 0x1f);

            // The low bit selects the sign: 34 has it clear, so 34 >> 1 = 17 joins the running
            // total.
            lng += (result & 1) != 0 ? ~(result >> 1) : (result >> 1);

            shift = 0;
            result = 1;
            do {
                b = encodedStr.charAt(index++) - 63 - 1;
                result += b << shift;
                shift += 5;
            } while (b >= 0x1f);

            lat += (result & 1) != 0 ? ~(result >> 1) : (result >> 1);

            if (sb.length() > 0)
                sb.append(" ");
            // The first value of each pair is summed into lng and the second into lat, but the
            // pair is written second value first; with encodePolyline's latitude-first output this
            // yields 'lng,lat' text that parseLocations reads back.
            sb.append(Double.toString(lat * 1e-5)).append(",").append(Double.toString(lng * 1e-5));
        }
        return sb.toString();
    }

    public static double getMinAltitude(List<Location> route) {
        double min = 0;
        // An empty list gives 0; locations without altitude report 0.0 and take part in the
        // comparison.
        if (route.size() > 0) {
            min = route.get(0).getAltitude();
            for (int i = 1; i < route.size(); i++) {
                if (route.get(i).getAltitude() < min) {
                    min = route.get(i).getAltitude();
                }
            }
        }
        return min;
    }

    public static double getMaxAltitude(List<Location> route) {
        double max = 0;
        if (route.size() > 0) {
            max = route.get(0).getAltitude();
            for (int i = 1; i < route.size(); i++) {
                if (route.get(i).getAltitude() > max) {
                    max = route.get(i).getAltitude();
                }
            }
        }
        return max;
    }

    /**
     * Sums climbs with a 30-unit hysteresis: small dips inside a climb do not split it, and rises
     * after a descent count only once they reach 30 or the route's top altitude; altitudes 100,
     * 110, 105, 112 give 12, the 5-unit dip being absorbed.
     */
    private static double computeSmoothedAscent(List<Location> sloppy) {
        double result = 0;
        double minSegmentIncline = 0;
        double maxSegmentIncline = 0;
        if (sloppy.size() >= 2 && (getMinAltitude(sloppy) != 0 || getMaxAltitude(sloppy) != 0)) {
            double previousHeight = 0;
            double minHeight = getMinAltitude(sloppy);
            double maxHeight = getMaxAltitude(sloppy);
            double delta = 0;
            for (int i = 1; i < sloppy.size(); i++) {
                previousHeight = sloppy.get(i).getAltitude();
                // Because the steps telescope, delta is the altitude change since it was last
                // counted or dropped.
                delta += (double) (previousHeight - sloppy.get(i - 1).getAltitude());
                // wir ignorieren kontinuierliche delta-anstiege innerhalb eines
                // gewissen intervalls, erst
                // wenn wir z.B. den hoechsten punkt in einem intervall erreicht
                // haben, oder das
                // delta sich signifikant aendert, wird die ascent hochgezaehlt
                if (delta >= minSegmentIncline || previousHeight == maxHeight) {
                    // After counting a climb, the next rise counts at once and a fall is dropped
                    // only at -30 or at the route's lowest altitude.
                    result += delta;
                    delta = 0;
                    minSegmentIncline = 0;
                    maxSegmentIncline = -30;
                } else if (delta <= maxSegmentIncline || previousHeight == minHeight) {
                    // kein anstieg: delta verwerfen
                    delta = 0;
                    // After dropping a fall, any further fall is dropped at once and a rise must
                    // reach 30, or the route's top, to be counted.
                    maxSegmentIncline = 0;
                    minSegmentIncline = 30;
                }
            }
            // A pending rise under 30 is still added at the end; a pending fall never is.
            if (delta > 0) {
                result += delta;
            }
        }
        return result;
    }

    public static double getAscent(String linestring) {
        return computeSmoothedAscent(parseLocations(linestring));
    }

    public static double getDescent(String linestring) {
        List<Location> locations = parseLocations(linestring);
        // Reversing turns each descent into a climb for the same smoothing.
        Collections.reverse(locations);
        return computeSmoothedAscent(locations);
    }

    @Deprecated
    public static double[] computeAltitudeChanges(Vector<Location> linestring) {
        // Returns {ascent, descent} from section averages; one point or an empty vector gives {0,
        // 0}.
        double ascent = 0;
        double descent = 0;
        if (linestring.size() > 1) {
            List<List<Location>> difficultyRatingUnsave = new ArrayList<List<Location>>();
            Location start = linestring.get(0);
            double priorAltitude = start.getAltitude();
            List<Location> currentEntries = new ArrayList<Location>();
            currentEntries.add(start);
            difficultyRatingUnsave.add(currentEntries);
            // Punkte mit Hoehe werden in Abschnitte von 50 Meter Umkreis um den
            // ersten Punkt des Abschnitts gruppiert
            for (int i = 1; i < linestring.size(); i++) {
                Location pos = linestring.get(i);
                // Points without altitude are left out, though the first point always opens the
                // first section.
                if (pos.hasAltitude()) {
                    // distanceTo measures meters to the section's first point, so each section is
                    // anchored there rather than following the path.
                    if (pos.distanceTo(difficultyRatingUnsave.get(difficultyRatingUnsave.size() - 1).get(0)) < 50f) {
                        difficultyRatingUnsave.get(difficultyRatingUnsave.size() - 1).add(linestring.get(i));
                    } else { // neuer Abschnitt
                        currentEntries = new ArrayList<Location>();
                        currentEntries.add(linestring.get(i));
                        difficultyRatingUnsave.add(currentEntries);
                    }
                }
            }
            // mittlere Hoehe je Abschnitt mit der des vorigen Abschnitts vergleichen
            for (List<Location> entry : difficultyRatingUnsave) {
                double totalPhaseAltitude = 0;
                for (int i = 0; i < entry.size(); i++) {
                    totalPhaseAltitude = totalPhaseAltitude + entry.get(i).getAltitude();
                }
                double currentAltitude = (double) (totalPhaseAltitude / entry.size());
                // The first section, holding the start point, is compared with the start point's
                // own altitude.
                if (currentAltitude >= priorAltitude) {
                    ascent += (currentAltitude - priorAltitude);
                } else {
                    descent += (priorAltitude - currentAltitude);
                }
                priorAltitude = currentAltitude;
            }
        }
        return new double[] { ascent, descent };
    }

    public static String formatLocationsWithTime(List<Location> points) {
        return formatLocationsWithOptions(points, true);
    }

    public static int getMinAltitudeRounded(String linestring) {
        // Rounded with UnitConversions.round; a null or empty string yields 0 before rounding.
        return UnitConversions.round(getMinAltitude(parseLocations(linestring)));
    }

    public static int getMaxAltitudeRounded(String linestring) {
        return UnitConversions.round(getMaxAltitude(parseLocations(linestring)));
    }
}
