package de.mirorix.tracking;

import android.content.Context;
import android.location.Location;
import android.net.Uri;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.application.MyApplication;
import de.mirorix.location.DistanceUtils;
import de.mirorix.util.DateFormats;
import de.mirorix.util.DebugLog;
import de.mirorix.util.FileUtils;
import de.mirorix.util.GeoUtils;
import de.mirorix.util.StreamUtils;
import de.mirorix.util.UnitConversions;
import de.mirorix.objects.GPXTrack;
import de.mirorix.objects.GPXWaypoint;
import de.mirorix.objects.Ooi;
import de.mirorix.objects.OoiType;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Reads GPX files with an XmlPullParser. isEndTag also matches end of document, so every inner
 * loop ends there as well.
 */
public class GpxTrackParser {

    /** Parses a double from a string, returns NaN on error */
    private static double parseDoubleOrNaN(final String string) {
        // NaN marks a parse failure. Callers must test it with Double.isNaN, because NaN never
        // equals itself.
        double val;
        try {
            val = Double.parseDouble(string);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            val = Double.NaN;
        }
        return val;
    }

    /**
     * Opens a buffered reader and skips a leading byte order mark.
     */
    private static BufferedReader openBomReader(InputStream inputStream) {
        BufferedReader reader = new BufferedReader(StreamUtils.utf8Reader(inputStream));
        try {
            // The mark lets the single character read below be pushed back.
            reader.mark(4);
            // see if the input stream has a BOM
            if ('\uFEFF' != reader.read()) {
                // No BOM was found, so rewind and keep the first real character in the input.
                reader.reset();
            }
        } catch (IOException ioex) {
            ioex.printStackTrace();
        }
        return reader;
    }

    /**
     * Reads the track titles of the GPX-file at the given location.
     * 
     * @param context the application context, e.g. needed to open input streams
     * @param uri the location of the file to parse
     * @return a list of tracks containing only titles. MAY be <code>null</code> if an error
     *         occurred.
     */
    public static List<GPXTrack> readTrackTitles(Context context, Uri uri)
    {
        // Assigned only after parsing completes, so any exception returns null rather than a
        // partial list.
        List<GPXTrack> tracks = null;
        InputStream in = null;
        try {
            final String displayName = FileUtils.getDisplayName(context, uri);
            DebugLog.info(GpxTrackParser.class, "Reading titles from file " + (displayName == null ? "null" : displayName));

            in = context.getContentResolver().openInputStream(uri);
            XmlPullParser parser = createParser(in);
            tracks = parseTrackList(parser);
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            StreamUtils.closeQuietly(in);
        }
        return tracks;
    }

    /**
     * Parses the GPX-file at the given location.
     * 
     * @param context the application context, e.g. needed to open input streams
     * @param uri the location of the file to parse
     * @param trackno the track no. to parse
     * @return a list of tracks. MAY be <code>null</code> if an error occurred.
     */
    public static List<GPXTrack> parseTracks(Context context, Uri uri, int trackno)
    {
        List<GPXTrack> tracks = null;
        InputStream in = null;
        try {
            final String displayName = FileUtils.getDisplayName(context, uri);
            DebugLog.info(GpxTrackParser.class, "Parsing file " + (displayName != null ? displayName : "null"));

            in = context.getContentResolver().openInputStream(uri);
            XmlPullParser parser = createParser(in);
            tracks = parseDocument(parser, trackno, displayName);
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            StreamUtils.closeQuietly(in);
        }
        return tracks;
    }

    /**
     * Parses the GPX-file at the given location and retrieves all available tracks
     * containing a track title. Does only parse title, no other information.
     * 
     * @param parser the parser to read from
     * @return a list of tracks.
     */
    private static List<GPXTrack> parseTrackList(XmlPullParser parser) throws IOException, XmlPullParserException
    {
        final List<GPXTrack> tracks = new ArrayList<GPXTrack>();
        while (!isEndOfDocument(parser)) {
            if (isStartTag(parser, "trk") || isStartTag(parser, "rte")) {
                final boolean istrack = isStartTag(parser, "trk");
                final String tag = istrack ? "trk" : "rte";

                // Only the first name per trk or rte counts, so later name elements, such as those
                // inside rtept, add no extra entries.
                boolean hastitle = false;

                parser.next(); // goto next element within trk/rte
                while (!isEndTag(parser, tag)) {
                    if (!hastitle && isStartTag(parser, "name")) {
                        parser.next(); // goto title element within name 
                        final GPXTrack track = new GPXTrack();
                        if (parser.getText() != null) {
                            track.setTitle(XmlEscaper.escape(parser.getText()));
                        } else {
                            // The fallback number counts the entries so far. For example, two
                            // earlier tracks give "track3".
                            track.setTitle("track" + (tracks.size() + 1));
                        }

                        DebugLog.info(GpxTrackParser.class, "tag: " + tag + ", title: " + track.getTitle());

                        tracks.add(track);
                        hastitle = true;
                    }
                    parser.next();
                }
            }
            // Steps past the current event, including the closing trk or rte tag.
            parser.next();
        }

        // add allTrackDummy
        if (tracks.size() > 1) {
            final GPXTrack allTracksDummy = new GPXTrack();

            allTracksDummy.setTitle(MyApplication.getResourceString(R.string.alle_Tracks_zusammenfuehren));

            tracks.add(0, allTracksDummy);
        }
        return tracks;
    }

    /**
     * Parses the GPX-file at the given location.
     * 
     * @param parser the parser to read from
     * @param trackno if multiple tracks exist in a file this parameter specifies which one is
     *            returned, -1 means merging of all tracks.
     * @param filename name of file to be parsed
     * @return a list of tracks.
     */
    private static List<GPXTrack> parseDocument(XmlPullParser parser, int trackno, String filename) throws IOException, XmlPullParserException
    {
        final List<GPXWaypoint> waypoints = new ArrayList<GPXWaypoint>();
        final List<GPXTrack> tracks = new ArrayList<GPXTrack>();
        // trk and rte are counted together from 0, so trackno refers to their combined order in
        // the file.
        int currTrackNo = -1;

        final Map<String, String> extensionsMap = new HashMap<String, String>();

        while (!isEndOfDocument(parser)) {
            if (isStartTag(parser, "wpt")) {
                DebugLog.error(GpxTrackParser.class, "Found waypoint");
                final GPXWaypoint waypoint = parseWaypoint(parser);

                // Waypoints are matched only against tracks that appear after them in the file.
                // Unmatched ones stay in the list for later tracks.
                waypoints.add(waypoint);
            } else if (isStartTag(parser, "trk") || isStartTag(parser, "rte")) {
                currTrackNo++;
                DebugLog.error(GpxTrackParser.class, "Found track/rte element");
                // Any negative trackno parses every track, but only -1 merges them below.
                if (trackno < 0 || trackno == currTrackNo) {
                    final GPXTrack track = new GPXTrack();
                    track.setType(OoiType.TRACK);
                    track.setId(Ooi.createNewId());

                    List<Location> trackpoints = parseTrackPoints(parser, track);

                    ArrayList<GPXWaypoint> waypointsInColl = new ArrayList<GPXWaypoint>();
                    // Walks backwards so that removing the current waypoint does not shift the
                    // indexes still to be visited.
                    for (int wpindex = waypoints.size() - 1; wpindex >= 0; wpindex--) {
                        GPXWaypoint gpxWp = waypoints.get(wpindex);
                        Location wp = DistanceUtils.toLocation(gpxWp);
                        Location nearestPoint = de.mirorix.routeguidance.GeoUtils.nearestPointOnPath(wp, trackpoints);

                        // waypoint is close enough to the track
                        if (de.mirorix.routeguidance.GeoUtils.distanceBetween(wp, nearestPoint) <= 40f) {
                            boolean foundLocation = false;
                            Location lastPoint;
                            Location nextPoint;
                            for (int i = 0; i < trackpoints.size() - 1 && !foundLocation; i++) {
                                lastPoint = trackpoints.get(i);
                                nextPoint = trackpoints.get(i + 1);
                                // Picks the first segment that holds the nearest point, with a 1 m
                                // tolerance.
                                if (de.mirorix.routeguidance.GeoUtils.distanceToSegment(nearestPoint, lastPoint, nextPoint) <= 1.0f) {
                                    // check last point
                                    if (de.mirorix.routeguidance.GeoUtils.distanceBetween(nearestPoint, lastPoint) <= 40f) {
                                        copyLocation(gpxWp, lastPoint);
                                    }
                                    // check next point
                                    else if (de.mirorix.routeguidance.GeoUtils.distanceBetween(nearestPoint, nextPoint) <= 40f) {
                                        copyLocation(gpxWp, nextPoint);
                                    }
                                    // add as intermediate
                                    else {
                                        copyLocation(gpxWp, nearestPoint);
                                        // The nearest point becomes a new track point inside the
                                        // segment, so the track passes through the waypoint.
                                        trackpoints.add(i + 1, nearestPoint);
                                    }
                                    foundLocation = true;
                                    waypointsInColl.add(gpxWp);
                                    // Removing it here means a waypoint joins at most one track.
                                    waypoints.remove(wpindex);
                                }
                            }
                        }
                    }

                    if (trackpoints.size() > 0) {
                        final Location firstPoint = trackpoints.get(0);
                        track.setLatitude(firstPoint.getLatitude());
                        track.setLongitude(firstPoint.getLongitude());
                        track.setAltitude(UnitConversions.round(firstPoint.getAltitude()));

                        final Location lastPoint = trackpoints.get(trackpoints.size() - 1);
                        // A time of 0 means the time is missing or could not be parsed. Example:
                        // ends 90500 ms apart give Math.round(90.5f) = 91 s.
                        if (firstPoint.getTime() != 0 && lastPoint.getTime() != 0) {
                            track.setRecordingTime(Math.round((lastPoint.getTime() - firstPoint.getTime()) / 1000.0f));
                        }
                    }

                    if (!track.hasTitle()) { // no title from GPX file? -> set filename
                        // Example: "tour.gpx" as the second track gives "tour Track2". Without a
                        // filename the title is just "Track2".
                        track.setTitle(((filename != null) ? filename.replace(".gpx", " ") : "").concat("Track" + (currTrackNo + 1)));
                    }

                    // calculate geometry
                    final String geom = GeoUtils.formatLocationsWithTime(trackpoints);
                    track.setGeometry(geom);

                    // add waypoints to track
                    track.setGpxWaypoints(waypointsInColl);
                    DebugLog.info(GpxTrackParser.class, "adding " + waypointsInColl.size() + " waypoints");

                    tracks.add(track);
                } else {
                    final String skipTag = parser.getName();
                    while (!isEndTag(parser, skipTag)) {
                        parser.next();
                    }
                }
            } else if (isStartTag(parser, "extensions")) {
                // Extensions inside wpt, trk or rte are consumed by their own parsers, so only the
                // others reach this map.
                parser.next();
                while (!isEndTag(parser, "extensions")) {
                    // Keys are tag names as the parser reports them, prefix included, which
                    // matches the names checked in applyExtensions. A later duplicate key
                    // overwrites an earlier one.
                    if (parser.getEventType() == XmlPullParser.START_TAG) {
                        String key = parser.getName();
                        String value = readNextText(parser);
                        if (value != null) {
                            extensionsMap.put(key, value);
                        }
                    }
                    parser.next();
                }
            }
            parser.next();
        }

        // The merged title is the filename without ".gpx". Its long text lists the track titles
        // separated by ", ", and the geometries are joined with a space.
        if (tracks.size() > 0 && trackno == -1) { // merge all found tracks
            final GPXTrack firstTrack = tracks.get(0);
            String title = filename != null ? filename.replace(".gpx", "") : firstTrack.getTitle();

            // initialize merged track from first track
            final GPXTrack mergedTrack = new GPXTrack();
            mergedTrack.setTitle(title);
            mergedTrack.setId(Ooi.createNewId());
            mergedTrack.setType(OoiType.TRACK);
            mergedTrack.setLongitude(firstTrack.getLongitude());
            mergedTrack.setLatitude(firstTrack.getLatitude());
            mergedTrack.setAltitude(firstTrack.getAltitude());
            mergedTrack.setGeometry(firstTrack.getGeometry());
            // The first track's own description is replaced by this title list.
            mergedTrack.setLongText(firstTrack.getTitle());
            mergedTrack.setGpxWaypoints(firstTrack.getGpxWaypoints());

            // merge
            for (int i = 1; i < tracks.size(); i++) {
                GPXTrack track = tracks.get(i);
                mergedTrack.setGeometry(mergedTrack.getGeometry().concat(" ").concat(track.getGeometry()));
                mergedTrack.setLongText(mergedTrack.getLongText().concat(", ").concat(track.getTitle()));

                // merge waypoints
                ArrayList<GPXWaypoint> wptsOfTrack = mergedTrack.getGpxWaypoints();
                // Appends into the first track's waypoint list itself; no new list is built here.
                wptsOfTrack.addAll(track.getGpxWaypoints());
                mergedTrack.setGpxWaypoints(wptsOfTrack);
            }
            // use only the merged track
            tracks.clear();
            tracks.add(mergedTrack);
        }

        // Extensions apply only when exactly one track is returned, since they cannot be assigned
        // to one of several.
        if (tracks.size() == 1 && extensionsMap.size() > 0) {
            applyExtensions(extensionsMap, tracks.get(0));
        }

        return tracks;
    }

    /**
     * Parses an amount of track points from a trk or rte element. If using the element "trkseg", it
     * does not care if it is within a "trk" or not.
     * 
     * @param parser the parser to read from
     * @param track the track receiving name and description of the element
     * @return list of locations within this track
     */
    private static List<Location> parseTrackPoints(XmlPullParser parser, GPXTrack track)
                    throws IOException, XmlPullParserException {
        final List<Location> points = new ArrayList<Location>();

        // Decided before advancing. Any start tag other than trk is treated as rte.
        final String endTag = isStartTag(parser, "trk") ? "trk" : "rte";

        String elementText = "";

        // eventType only drives the log below; the branches query the parser directly.
        int eventType = parser.next();

        while (!isEndTag(parser, endTag)) {

            if (eventType == XmlPullParser.START_TAG) {
                DebugLog.error(GpxTrackParser.class, "STARTTAG: " + parser.getName());
            }

            if (isStartTag(parser, "name")) {
                parser.next();
                elementText = parser.getText();
                if (elementText != null) {
                    track.setTitle(XmlEscaper.escape(elementText));
                }
            } else if (isStartTag(parser, "desc")) {
                parser.next();
                elementText = parser.getText();
                if (elementText != null) {
                    track.setLongText(XmlEscaper.escape(elementText));
                }
            } else if (isStartTag(parser, "rtept")) {
                // rtept is read directly under rte, while trkpt only counts inside trkseg.
                Location loc = parseTrackPoint(parser);
                // Points with unparsable coordinates come back null and are dropped.
                if (loc != null) {
                    points.add(loc);
                }
            } else if (isStartTag(parser, "trkseg")) {
                DebugLog.error(GpxTrackParser.class, "TRKSEG Element, eventtype = " + parser.next());
                while (!isEndTag(parser, "trkseg")) {
                    if (isStartTag(parser, "trkpt")) {
                        Location loc = parseTrackPoint(parser);
                        if (loc != null) {
                            points.add(loc);
                        }
                    }
                    parser.next();
                }
            }
            eventType = parser.next();
        }
        return points;
    }

    /** Copies position, altitude and time of the given location to the waypoint */
    private static void copyLocation(GPXWaypoint waypoint, Location location) {
        waypoint.setLongitude(location.getLongitude());
        waypoint.setLatitude(location.getLatitude());
        waypoint.setAltitude(UnitConversions.round(location.getAltitude()));
        waypoint.setTime(location.getTime());
    }

    /** Parses the lat, long, altitude and time from a trkpt element */
    private static Location parseTrackPoint(XmlPullParser parser) throws IOException,
                    XmlPullParserException {
        Location point;

        final String endTag = (isStartTag(parser, "trkpt") ? "trkpt" : "rtept");
        // A missing lat or lon attribute leaves that coordinate at the Location default of 0.
        point = new Location("geometry");

        try {
            for (int i = 0; i < parser.getAttributeCount(); i++) {
                if (parser.getAttributeName(i).equals("lat")) {
                    point.setLatitude(Double.parseDouble(parser.getAttributeValue(i)));
                } else if (parser.getAttributeName(i).equals("lon")) {
                    point.setLongitude(Double.parseDouble(parser.getAttributeValue(i)));
                }
            }
        } catch (NumberFormatException e) {
            DebugLog.error(GpxTrackParser.class, "Error while parsing latitude/longitude");
            e.printStackTrace();
            // A bad coordinate drops the whole point, whereas a bad altitude or time below falls
            // back to 0.
            return null;
        }

        parser.next();

        while (!isEndTag(parser, endTag)) {
            if (isStartTag(parser, "ele")) {
                parser.next();

                if (parser.getText() != null && parser.getText().length() > 0) {
                    double altitude;
                    try {
                        altitude = Double.parseDouble(parser.getText());
                    } catch (NumberFormatException e) {
                        altitude = 0.0;
                        DebugLog.error(GpxTrackParser.class, "Error while parsing altitude");
                        e.printStackTrace();
                    }
                    point.setAltitude(altitude);
                }
            }
            if (isStartTag(parser, "time")) {
                parser.next();

                if (parser.getText() != null && parser.getText().length() > 0) {

                    long timeInMillis;
                    try {
                        timeInMillis = DateFormats.parseUtcCalendar(parser.getText()).getTimeInMillis();
                    } catch (ParseException e) {
                        // 0 marks a missing time, which parseDocument checks before computing
                        // recording time.
                        timeInMillis = 0;
                        DebugLog.error(GpxTrackParser.class, "Error while parsing iso timestamp");
                        e.printStackTrace();
                    }
                    point.setTime(timeInMillis);
                }
            }
            parser.next();
        }
        return point;
    }

    /** Applies the extension elements on the given track */
    private static void applyExtensions(Map<String, String> extensionsMap, GPXTrack gpxTrack) {
        for (Map.Entry<String, String> entry : extensionsMap.entrySet()) {

            // The type key is ignored; only subtype chooses between PLANNED and TRACK.
            if (!entry.getKey().equals("outdooractive:type")) {
                if (entry.getKey().equals("outdooractive:subtype")) {
                    gpxTrack.setType(entry.getValue().equals("tourplanner") ? OoiType.PLANNED
                                    : OoiType.TRACK);
                } else if (entry.getKey().equals("outdooractive:activityName")) {
                    gpxTrack.setIconName(entry.getValue());
                } else if (entry.getKey().equals("outdooractive:maxSpeed")) {
                    double maxSpeed = parseDoubleOrNaN(entry.getValue());
                    if (!Double.isNaN(maxSpeed)) {
                        gpxTrack.setMaxSpeed(maxSpeed);
                    }
                } else if (entry.getKey().equals("outdooractive:averageSpeed")) {
                    double avgSpeed = parseDoubleOrNaN(entry.getValue());
                    if (!Double.isNaN(avgSpeed)) {
                        gpxTrack.setAverageSpeed(avgSpeed);
                    }
                } else if (entry.getKey().equals("outdooractive:totalAverageSpeed")) {
                    double avgSpeed = parseDoubleOrNaN(entry.getValue());
                    if (!Double.isNaN(avgSpeed)) {
                        gpxTrack.setTotalAverageSpeed(avgSpeed);
                    }
                } else if (entry.getKey().equals("outdooractive:averageMinutesPerMeter")) {
                    double minPerM = parseDoubleOrNaN(entry.getValue());
                    if (!Double.isNaN(minPerM)) {
                        gpxTrack.setAverageMinutesPerMeter(minPerM);
                    }
                } else if (entry.getKey().equals("outdooractive:averageMetersPerMinute")) {
                    double metersPerMin = parseDoubleOrNaN(entry.getValue());
                    if (!Double.isNaN(metersPerMin)) {
                        gpxTrack.setAverageMetersPerMinute(metersPerMin);
                    }
                } else if (entry.getKey().equals("outdooractive:recordingDistance")) {
                    double distance = parseDoubleOrNaN(entry.getValue());
                    if (!Double.isNaN(distance)) {
                        gpxTrack.setRecordingDistance(distance);
                    }
                } else if (entry.getKey().equals("outdooractive:recordingTime")) {
                    // MAX_VALUE is the failure marker, so a literal 2147483647 is ignored as well.
                    int recordingTime = parseIntOrMax(entry.getValue());
                    if (recordingTime != Integer.MAX_VALUE) {
                        gpxTrack.setRecordingTime(recordingTime);
                    }

                } else if (entry.getKey().equals("outdooractive:movementTime")) {
                    int movementTime = parseIntOrMax(entry.getValue());
                    if (movementTime != Integer.MAX_VALUE) {
                        gpxTrack.setMovementTime(movementTime);
                    }

                } else if (entry.getKey().equals("outdooractive:lastUpdateTimestamp")) {
                    long updateTimestamp = parseLongOrMax(entry.getValue());
                    if (updateTimestamp != Long.MAX_VALUE) {
                        gpxTrack.setGpsTimestampInMillis(updateTimestamp);
                    }

                } else if (entry.getKey().equals("outdooractive:minAltitude")) {
                    double minAltitude = parseDoubleOrNaN(entry.getValue());
                    if (!Double.isNaN(minAltitude)) {
                        gpxTrack.setMinAltitude(minAltitude);
                    }
                } else if (entry.getKey().equals("outdooractive:maxAltitude")) {
                    double maxAltitude = parseDoubleOrNaN(entry.getValue());
                    if (!Double.isNaN(maxAltitude)) {
                        gpxTrack.setMaxAltitude(maxAltitude);
                    }
                } else if (entry.getKey().equals("outdooractive:ascent")) {
                    int ascent = parseIntOrMax(entry.getValue());
                    // Zero is skipped too, leaving the track's ascent as it was.
                    if (ascent != 0 && ascent != Integer.MAX_VALUE) {
                        gpxTrack.setAscent(ascent);
                    }
                } else if (entry.getKey().equals("outdooractive:descent")) {
                    int descent = parseIntOrMax(entry.getValue());
                    if (descent != 0 && descent != Integer.MAX_VALUE) {
                        gpxTrack.setDescent(descent);
                    }
                }
            }
        }
    }

    /** Indicates whether the given parser has reached the end of the document */
    private static boolean isEndOfDocument(XmlPullParser parser) throws XmlPullParserException {
        return parser.getEventType() == XmlPullParser.END_DOCUMENT;
    }

    /**
     * Indicates whether the given parser is currently at the start tag of the given element.
     * 
     * @param parser The parser to use
     * @param elementName the name of the element to parse
     */
    private static boolean isStartTag(XmlPullParser parser, String elementName)
                    throws XmlPullParserException {
        return parser.getEventType() == XmlPullParser.START_TAG && parser.getName().equals(elementName);
    }

    /**
     * Indicates whether the given parser is currently at the end tag of the given element or at the
     * end of the document.
     * 
     * @param parser The parser to use
     * @param elementName the name of the element to parse
     */
    private static boolean isEndTag(XmlPullParser parser, String elementName)
                    throws XmlPullParserException {
        return isEndOfDocument(parser)
               || parser.getEventType() == XmlPullParser.END_TAG && parser.getName().equals(elementName);
    }

    /**
     * Tries to parse an integer value. On error returns Integer.MAX_VALUE.
     * 
     * @param string a String containing an integer, e.g. "123456"
     * @return an integer representation of the given string, e.g. 123456 or
     *         Integer.MAX_VALUE if an invalid parse was observed.
     */
    private static int parseIntOrMax(String string) {
        int val;
        try {
            val = Integer.parseInt(string);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            val = Integer.MAX_VALUE;
        }
        return val;
    }

    /**
     * Tries to parse a long value. On error returns Long.MAX_VALUE
     * 
     * @param string a String containing an Long, e.g. "123456"
     * @return a long representation of the given string, e.g. 123456 or
     *         Long.MAX_VALUE if an invalid parse was observed.
     */
    private static long parseLongOrMax(String string) {
        long val;
        try {
            val = Long.parseLong(string);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            val = Long.MAX_VALUE;
        }
        return val;
    }

    /** Parses a waypoint element */
    private static GPXWaypoint parseWaypoint(XmlPullParser parser) throws IOException,
                    XmlPullParserException {
        final GPXWaypoint waypoint = new GPXWaypoint();
        // Parse attributes of wpt-start-tag
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            if (parser.getAttributeName(i).equals("name")) {
                waypoint.setTitle(XmlEscaper.escape(parser.getAttributeValue(i)));
                // The title doubles as the id, so a later name element replaces both.
                waypoint.setId(waypoint.getTitle());
            } else if (parser.getAttributeName(i).equals("lat")) {
                waypoint.setLatitude(Double.parseDouble(parser.getAttributeValue(i)));
            } else if (parser.getAttributeName(i).equals("lon")) {
                waypoint.setLongitude(Double.parseDouble(parser.getAttributeValue(i)));
            } else if (parser.getAttributeName(i).equals("desc")) {
            }
        }
        parser.next();
        // search for <ele> or <name> structures
        while (!isEndTag(parser, "wpt")) {
            if (isStartTag(parser, "ele")) {
                parser.next();
                if (parser.getText() != null) {
                    waypoint.setAltitude(UnitConversions.round(Double.parseDouble(parser.getText())));
                }
            } else if (isStartTag(parser, "name")) {
                parser.next();
                if (parser.getText() != null) {
                    waypoint.setTitle(XmlEscaper.escape(parser.getText()));
                    waypoint.setId(waypoint.getTitle());
                }
            }

            parser.next();
        }

        return waypoint;
    }

    /** Read next enclosing text */
    private static String readNextText(XmlPullParser parser) throws IOException,
                    XmlPullParserException {
        // Returns null when the element holds no text, because the parser then sits on a tag
        // rather than on text.
        parser.next();
        return parser.getText();
    }

    /** Creates an XML Pull-Parser */
    private static XmlPullParser createParser(final InputStream in) throws XmlPullParserException
    {
        final BufferedReader reader = openBomReader(in);
        final XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
        // The reader has already skipped any BOM, which a parser can reject before the XML
        // declaration.
        parser.setInput(reader);
        return parser;
    }

}
