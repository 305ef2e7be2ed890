/*
 * Writes one tour or POI to a GPX 1.1 file at the given destination, one line at a time through a
 * UTF-8 PrintWriter, but only while external storage is mounted. A GPXTrack contributes its
 * waypoints first. Every object then gets one track with a single segment built from its
 * space-separated geometry string. Tour types also get a block of extension elements with
 * statistics. Any exception closes the writer, deletes the partly written file and makes the call
 * return false, so true means a complete document was written and closed.
 */
package de.mirorix.tracking;

import de.mirorix.application.ExternalStorageDirectories;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.GPXTrack;
import de.mirorix.objects.GPXWaypoint;
import de.mirorix.objects.OoiType;
import de.mirorix.util.DateFormats;
import de.mirorix.util.DebugLog;
import de.mirorix.util.UnitConversions;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;

public class GpxExporter {

    /**
     * Static and synchronized, so exports from different threads run one at a time on the class
     * lock. Returns false when storage is not mounted or when any step throws.
     */
    public synchronized static boolean exportGpx(DetailedTourOrPoi ooi, File destination) {
        if (ExternalStorageDirectories.isExternalStorageMounted()) {
            DebugLog.debug(GpxExporter.class, "exporting tour with type " + ooi.getType());
            PrintWriter writer = null;
            try {
                // Creates or truncates the destination file. A missing directory or an unsupported
                // charset throws here, before anything is written, and goes to the catch below.
                writer = new PrintWriter(destination, "utf-8");
                writer.println("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>");
                writer.println("<gpx xmlns=\"http://www.topografix.com/GPX/1/1\" version=\"1.1\" creator=\"trailtracks - http://www.trailtracks.example\" xmlns:outdooractive=\"https://api.trailtracks.example\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://www.topografix.com/GPX/1/1 http://www.topografix.com/GPX/1/1/gpx.xsd \">");

                // Waypoints are written before the track because the GPX schema orders wpt
                // elements before trk elements.
                if (ooi instanceof GPXTrack) {
                    ArrayList<GPXWaypoint> waypointList = ((GPXTrack) ooi).getGpxWaypoints();
                    if (waypointList != null) {
                        for (GPXWaypoint waypoint : waypointList) {
                            String wpLat = Double.toString(waypoint.getLatitude());
                            String wpLng = Double.toString(waypoint.getLongitude());
                            String escapedTitle = XmlEscaper.escape(waypoint.getTitle());
                            // The title is escaped once and reused for both name and desc. The %d
                            // format requires getAltitude() to return an integer type; any other
                            // type throws, which makes the whole export fail. An unknown altitude
                            // (Integer.MAX_VALUE) writes no ele element.
                            String ele = waypoint.getAltitude() != Integer.MAX_VALUE ? String.format("<ele>%d</ele>", waypoint.getAltitude()) : "";
                            String waypointString =
                                    String.format("<wpt lat=\"%s\" lon=\"%s\"><name>%s</name><desc>%s</desc>%s</wpt>", wpLat, wpLng, escapedTitle, escapedTitle, ele);
                            writer.println(waypointString);
                        }
                    }
                }

                // The track name is written even when there is no geometry, so such an object gets
                // an empty trkseg.
                writer.println(String.format("<trk><name>%s</name><trkseg>", XmlEscaper.escape(ooi.getTitle())));
                if (ooi.hasGeometry()) {
                    // Points are split on single spaces. An empty or comma-less entry makes
                    // entry[1] throw, which aborts the whole export and deletes the file.
                    String[] geo = ooi.getGeometry().split(" ");
                    for (int i = 0; i < geo.length; i++) {
                        // each entry is "lon,lat[,altitude[,time]]"
                        String[] entry = geo[i].split(",");
                        // The first field is longitude and the second is latitude, copied as text:
                        // "11.5,47.2" gives lat="47.2" lon="11.5".
                        writer.println(String.format("<trkpt lat=\"%s\" lon=\"%s\">", entry[1], entry[0]));
                        if (entry.length > 2) {
                            // split never yields null elements, so only the blank check filters
                            // here. A blank altitude field writes no ele element.
                            if (entry[2] != null && !entry[2].trim().equals("")) {
                                // Integer.MAX_VALUE marks a failed parse. It stays set when
                                // parsing throws, so a bad altitude skips the ele element instead
                                // of failing the export.
                                int altitude = Integer.MAX_VALUE;
                                try {
                                    altitude = UnitConversions.round(Double.parseDouble(entry[2]));
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                                if (altitude != Integer.MAX_VALUE) {
                                    writer.println(String.format("<ele>%s</ele>", Integer.toString(altitude)));
                                }
                            }
                        }
                        if (entry.length > 3) {
                            String isoUtc = null;
                            try {
                                // The time field is first read as epoch milliseconds. If it is not
                                // a long, it is parsed as a date string instead. If both fail,
                                // isoUtc stays null and no time element is written.
                                isoUtc = DateFormats.formatIsoUtcMillis(Long.parseLong(entry[3]));
                            } catch (NumberFormatException e) {
                                try {
                                    isoUtc = DateFormats.formatIsoCalendar(DateFormats.parseUtcCalendar(entry[3]));
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                            }
                            if (isoUtc != null) {
                                writer.println(String.format("<time>%s</time>", isoUtc));
                            }
                        }
                        writer.println("</trkpt>");
                    }
                }

                writer.println("</trkseg></trk>");

                // The extensions block sits at gpx level after the track and is written only for
                // tour types.
                if (ooi.getType().isTour()) {
                    writer.println("<extensions>");
                    writer.println("<outdooractive:type>tour</outdooractive:type>");
                    // Planned tours are tagged "tourplanner" and all other tours are tagged "gpx".
                    writer.println("<outdooractive:subtype>" + (ooi.is(OoiType.PLANNED) ? "tourplanner" : "gpx") + "</outdooractive:subtype>");
                    if (ooi.getIconName() != null && !ooi.getIconName().isEmpty()) {
                        // The icon name goes into the XML unescaped, unlike the titles.
                        writer.println("<outdooractive:activityName>" + ooi.getIconName() + "</outdooractive:activityName>");
                    }
                    if (ooi instanceof GPXTrack) {
                        if (((GPXTrack) ooi).getMaxSpeed() > 0)
                            writer.println("<outdooractive:maxSpeed>" + ((GPXTrack) ooi).getMaxSpeed() + "</outdooractive:maxSpeed>");

                        if (((GPXTrack) ooi).getAverageSpeed() > 0)
                            writer.println("<outdooractive:averageSpeed>" + ((GPXTrack) ooi).getAverageSpeed() + "</outdooractive:averageSpeed>");

                        if (((GPXTrack) ooi).getTotalAverageSpeed() > 0)
                            writer.println("<outdooractive:totalAverageSpeed>" + ((GPXTrack) ooi).getTotalAverageSpeed() + "</outdooractive:totalAverageSpeed>");

                        if (((GPXTrack) ooi).getAverageMinutesPerMeter() > 0)
                            writer.println("<outdooractive:averageMinutesPerMeter>" + ((GPXTrack) ooi).getAverageMinutesPerMeter() + "</outdooractive:averageMinutesPerMeter>");

                        if (((GPXTrack) ooi).getAverageMetersPerMinute() > 0)
                            writer.println("<outdooractive:averageMetersPerMinute>" + ((GPXTrack) ooi).getAverageMetersPerMinute() + "</outdooractive:averageMetersPerMinute>");

                        // Unlike the speed values above, these four are written even when they are
                        // zero.
                        writer.println("<outdooractive:recordingDistance>" + ((GPXTrack) ooi).getRecordingDistance() + "</outdooractive:recordingDistance>");
                        writer.println("<outdooractive:recordingTime>" + ((GPXTrack) ooi).getRecordingTime() + "</outdooractive:recordingTime>");
                        writer.println("<outdooractive:movementTime>" + ((GPXTrack) ooi).getMovementTime() + "</outdooractive:movementTime>");
                        writer.println("<outdooractive:lastUpdateTimestamp>" + ((GPXTrack) ooi).getGpsTimestampInMillis() + "</outdooractive:lastUpdateTimestamp>");

                    } else {
                        // Objects that are not GPXTrack fall back to length and time. Time is
                        // multiplied by 60, so 90 is written as 5400.
                        writer.println("<outdooractive:recordingDistance>" + ooi.getLength() + "</outdooractive:recordingDistance>");
                        writer.println("<outdooractive:recordingTime>" + ooi.getTime() * 60 + "</outdooractive:recordingTime>");
                    }

                    // Altitude and elevation values are written only when positive, so a minimum
                    // altitude of 0 or below is left out.
                    if (ooi.getMinAltitude() > 0)
                        writer.println("<outdooractive:minAltitude>" + ooi.getMinAltitude() + "</outdooractive:minAltitude>");

                    if (ooi.getMaxAltitude() > 0)
                        writer.println("<outdooractive:maxAltitude>" + ooi.getMaxAltitude() + "</outdooractive:maxAltitude>");

                    if (ooi.getAscent() > 0)
                        writer.println("<outdooractive:ascent>" + ooi.getAscent() + "</outdooractive:ascent>");

                    if (ooi.getDescent() > 0)
                        writer.println("<outdooractive:descent>" + ooi.getDescent() + "</outdooractive:descent>");

                    writer.println("</extensions>");
                }

                writer.println("</gpx>");
                // Flush and close come before returning true, so errors the PrintWriter records
                // while writing don't change the result.
                writer.flush();
                writer.close();
                return true;
            } catch (Exception e) {
                // The writer is still null when the constructor threw.
                if (writer != null) {
                    writer.close();
                }
                // Removes the partly written file so a failed export leaves no truncated GPX
                // behind. The result of delete is ignored.
                destination.delete();
                e.printStackTrace();
            }
        }
        return false;
    }

}
