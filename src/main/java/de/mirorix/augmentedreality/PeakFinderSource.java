package de.mirorix.augmentedreality;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.location.Location;
import android.util.SparseArray;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.util.DebugLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A poi data source that imports the data contained in the mountain database
 */
public class PeakFinderSource extends PoiSource {

    /** The activity context */
    Context context;
    /** The bitmap used for nearby objects */
    Bitmap foregroundBitmap;
    /** The bitmap used for intermediate objects */
    Bitmap middlegroundBitmap;
    /** The bitmap used for objects far away */
    Bitmap backgroundBitmap;
    /** The database cache */
    private MountainDatabase cache;

    /**
     * Constructor
     * 
     * @param context The activity context
     */
    public PeakFinderSource(Context context) {
        // A null context is rejected. The three bitmaps are decoded once and shared by every
        // marker through MarkerData.owner.
        super();
        if (context == null) {
            throw new NullPointerException();
        }
        this.context = context;
        cache = new MountainDatabase(this.context);
        foregroundBitmap = BitmapFactory.decodeResource(this.context.getResources(),
                R.drawable.mountain_foreground);
        middlegroundBitmap = BitmapFactory.decodeResource(this.context.getResources(),
                R.drawable.mountain_middleground);
        backgroundBitmap = BitmapFactory.decodeResource(this.context.getResources(),
                R.drawable.mountain_background);
    }

    /**
     * Removes occluded markers from the markers list, based on their elevation angle and the altitude
     * difference between the viewer and the marker
     * 
     * @param markers The marker to filter
     * @param viewerLoc The viewer's current location
     */
    private void cullOccludedMarkers(SparseArray<List<MarkerData>> markers, Location viewerLoc) {
        // Sort the angle-indexed lists by distance in ascending order
        for (int angle = 0; angle < markers.size(); angle++) {
            // Buckets are keyed by integer bearing 0 to 359. Sorting nearest first means a lower
            // index is always the closer object in the loops below.
            Collections.sort(markers.valueAt(angle), new DistanceComparator(this));
        }
        for (int i = 0; i < 360; i++) {
            // Check markers that share a common angle from the viewer for occlusion
            List<MarkerData> objects = markers.get(i);
            if (objects == null || objects.size() == 0) {
                continue;
            }
            List<MarkerData> discardedObjects = new ArrayList<MarkerData>();
            // A farther object is dropped unless it rises at least 1 degree above every nearer
            // object in the same bucket. For example, nearer 5.0 and farther 5.8 means dropped,
            // while 6.2 is kept.
            for (int j = objects.size() - 1; j > 0; j--) {
                for (int k = 0; k < j; k++) {
                    if (objects.get(j).elevationAngle < objects.get(k).elevationAngle
                            + 1.0) {
                        if (objects.get(j).distance > objects.get(k).distance) {
                            // Discard object if the further one has a lower elevation angle
                            discardedObjects.add(objects.get(j));
                            break;
                        }
                    }
                }
            }
            objects.removeAll(discardedObjects);
            discardedObjects.clear();

            // Check markers that don't share a common angle from the viewer, e.g. a small mountain
            // behind a bigger one
            for (int a = i - 2; a <= i
                    + 2; a++) {
                int idx = a;
                if (a < 0) {
                    idx += 360;
                } else if (a >= 360) {
                    idx -= 360;
                }
                // Check all objects at angle a, because their horizontal angle span their intersect
                objects = markers.get(idx);
                if (objects == null || objects.size() == 0) {
                    continue;
                }
                for (int k = objects.size() - 1; k >= 0; k--) {
                    for (int l = 0; l < markers.get(i).size(); l++) {
                        if (objects.get(k).elevationAngle < markers.get(i).get(l).elevationAngle
                                + 1.0) {
                            if (objects.get(k).distance > markers.get(i).get(l).distance) {
                                discardedObjects.add(objects.get(k));
                                break;
                            }
                        }
                    }
                }
                objects.removeAll(discardedObjects);
                discardedObjects.clear();
            }
        }

        // Now take care of objects that obscure each other at some point (their bounding rectangles
        // intersect, e.g. a big mountain in front of a small building)
        List<MarkerData> rawObjects = new ArrayList<MarkerData>();
        List<MarkerData> farObjects = new ArrayList<MarkerData>();
        for (int i = 0; i < markers.size(); i++) {
            rawObjects.addAll(markers.valueAt(i));
        }
        Collections.sort(rawObjects, new DistanceComparator(this));
        for (MarkerData object1 : rawObjects) {
            // Half-width in degrees. Take atan((altitude + 200) / distance) in degrees, floor it,
            // add 1, then multiply by 1.6. For altitude 1000 and distance 10000: 6.84 becomes 7,
            // times 1.6 gives 11.2. A bearing of 100 then scans 88 to 111.
            double angleSpan = Math.floor(Math.abs(Math.atan((object1.altitude + 200)
                    / object1.distance))
                    * (180 / Math.PI) + 1) * 1.6;
            int start = (int)(object1.bearing - angleSpan);
            int end = (int)(object1.bearing + angleSpan);

            // Triangle spanned by the angle span and the top of the marker
            PointF u = new PointF(end - start, 0);
            PointF v = new PointF(object1.bearing - start,
                    (float)object1.altitude + 200);
            double uu = Orientation.dotProduct(u, u);
            double uv = Orientation.dotProduct(u, v);
            double vv = Orientation.dotProduct(v, v);
            double invDenom = 1 / (uu * vv - uv * uv);
            for (int i = start; i <= end; i++) {
                // Take care of angles wrapped past 0 or 360 degrees
                int idx = i;
                if (i < 0) {
                    idx += 360;
                } else if (i >= 360) {
                    idx -= 360;
                }
                List<MarkerData> occludedPoints = markers.get(idx);
                if (occludedPoints == null || occludedPoints.size() == 0) {
                    continue;
                }
                for (int k = occludedPoints.size() - 1; k >= 0; k--) {
                    MarkerData object2 = occludedPoints.get(k);
                    // Only objects with a lower elevation angle than object1 can be hidden. This
                    // also skips object1 itself.
                    if (object2.elevationAngle >= object1.elevationAngle) {
                        continue;
                    }
                    // If their elevation angle is close, test whether their altitudes intersect
                    // also
                    double objectAlt = viewerLoc.getAltitude();
                    // Height of object2's line of sight at object1's distance. Viewer 500 m and
                    // object2 at 1500 m, 20 km away, give 1000 m at 10 km.
                    double u1 = objectAlt - object1.distance / object2.distance
                            * (objectAlt - object2.altitude);
                    PointF w = new PointF(object2.bearing - start, (float)u1);
                    double uw = Orientation.dotProduct(u, w);
                    double vw = Orientation.dotProduct(v, w);
                    double s = (vv * uw - uv * vw) * invDenom;
                    double t = (uu * vw - uv * uw) * invDenom;
                    // Strict inequalities: points on the triangle's edges are kept.
                    if (s > 0 && t > 0 && s + t < 1) {
                        farObjects.add(object2);
                    }
                }
                occludedPoints.removeAll(farObjects);
                farObjects.clear();
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see de.mirorix.augmentedreality.PoiSource#fetchPois()
     */
    @Override
    protected List<ArPoint> fetchPois() {
        // Returns null when the database cannot be copied.
        try {
            cache.ensureDatabaseCopied();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        cache.openDatabase();
        Cursor indexCursor = cache.queryIndex();
        Set<String> tableNames = new HashSet<String>();

        while (indexCursor.moveToNext()) {
            Location tableLoc = new Location("tmp");
            // Index rows are (name, longitude, latitude), which differs from the POI rows below.
            tableLoc.setLongitude(indexCursor.getDouble(1));
            tableLoc.setLatitude(indexCursor.getDouble(2));
            // Accept tables that are within 150 km
            if (lastLocation.distanceTo(tableLoc) <= 150000) {
                tableNames.add(indexCursor.getString(0));
            }
        }
        indexCursor.close();
        SparseArray<List<MarkerData>> allobjects = new SparseArray<List<MarkerData>>();
        for (String tableName : tableNames) {
            Cursor objectCursor = cache.queryPois(tableName);
            while (objectCursor.moveToNext()) {
                // (name, latitude, longitude, altitude)
                MarkerData obj = new MarkerData(this);
                obj.name = objectCursor.getString(0);
                obj.latitude = objectCursor.getDouble(1);
                obj.longitude = objectCursor.getDouble(2);
                obj.altitude = objectCursor.getDouble(3);
                float[] results = new float[2];
                Location.distanceBetween(lastLocation.getLatitude(), lastLocation.getLongitude(),
                        obj.latitude, obj.longitude, results);
                obj.distance = results[0];
                // distanceBetween gives the bearing in -180..180. It is shifted to 0..360, so -30
                // becomes 330.
                obj.bearing = (float)((results[1] < 0) ? 360 + results[1] : results[1]);
                obj.elevationAngle = Orientation.slopeAngle(obj.distance, lastLocation.getAltitude(),
                        obj.altitude);
                // Each object also gets its own 150 km check, because a table's index position
                // within range does not bound its points.
                if (obj.elevationAngle >= 90 || obj.elevationAngle < -90
                        || obj.distance > 150000) {
                    // If the object is located straight above the viewer, or the distance is greater
                    // than 150 km, discard it
                    continue;
                }
                // The cast truncates, so 359.7 falls into bucket 359.
                List<MarkerData> plist = allobjects.get((int)obj.bearing);
                if (plist == null) {
                    plist = new ArrayList<MarkerData>();
                    allobjects.put((int)obj.bearing, plist);
                }
                plist.add(obj);
            }
            objectCursor.close();
        }
        int size = 0;
        for (int i = 0; i < allobjects.size(); i++) {
            size += allobjects.valueAt(i).size();
        }

        DebugLog.error(getClass(), "Count before culling: " + size);

        // Filter out objects that are occluded
        cullOccludedMarkers(allobjects, lastLocation);

        int newSize = 0;
        for (int i = 0; i < allobjects.size(); i++) {
            newSize += allobjects.valueAt(i).size();
        }
        DebugLog.error(getClass(), "Count after culling: " + newSize);

        List<ArPoint> dataList = new ArrayList<ArPoint>();
        // Turn objects into ArPoints
        float[] searchBounds = AugmentedReality.getSearchBounds();
        for (int i = 0; i < allobjects.size(); i++) {
            for (MarkerData object : allobjects.valueAt(i)) {
                dataList.add(object.toMarker(searchBounds));
            }
        }
        cache.close();
        return dataList;
    }

    /*
     * (non-Javadoc)
     * 
     * @see de.mirorix.augmentedreality.PoiSource#getRefreshDistance()
     */
    @Override
    protected int getRefreshDistance() {
        return 500;
    }
}
