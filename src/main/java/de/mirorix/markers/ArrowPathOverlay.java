/*
 * Builds direction arrows along a path and shows them by zoom level. The path arrives either as an
 * encoded string, decoded in prepareDrawing and sampled when an interval was given, or as a list
 * of points. prepareDrawing walks the points once. Where at least 500 m have passed and the
 * heading is steady, it places a flat arrow turned to the heading. Each arrow is filed under zoom
 * 10, 12, 14 or 16 in a MarkerGroup, and the path bounds are recorded. draw and onAlreadyDrawn
 * then let every group at or below the rounded map zoom update its markers, and clear the rest.
 */
package de.mirorix.markers;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.location.Location;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.application.MyApplication;
import de.mirorix.images.BitmapEncoder;
import de.mirorix.maps.MapController;
import de.mirorix.util.GeoUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class ArrowPathOverlay extends MapOverlay {

    private String encodedPath;
    /**
     * Sampling interval handed to the decoder; -1 means the encoded path is parsed without
     * sampling, and the point-list constructor always sets -1.
     */
    private int interval;
    /**
     * Box around every path point; stays null until prepareDrawing finds at least one point, and
     * isVisible answers false while it is null.
     */
    private LatLngBounds bounds;
    private List<LatLng> points;
    /**
     * Arrow groups keyed by the lowest zoom at which they show (10, 12, 14 or 16); null until
     * prepareDrawing has had a path to work on.
     */
    private Map<Integer, MarkerGroup> groups;
    private int color;

    public ArrowPathOverlay(String id, int arrowColor, String encodedPath, int interval) {
        super(id);
        this.encodedPath = encodedPath;
        this.points = null;
        this.color = toOpaqueColor(arrowColor);
        this.interval = interval;
    }

    public ArrowPathOverlay(String id, int arrowColor, List<LatLng> points) {
        super(id);
        this.encodedPath = null;
        this.points = points;
        this.color = toOpaqueColor(arrowColor);
        this.interval = -1;
    }

    /**
     * Keeps the RGB channels and forces alpha to 255, e.g. 0x80FF0000 becomes 0xFFFF0000, so the
     * arrows are never drawn translucent.
     */
    private int toOpaqueColor(int rgba) {
        if (Color.alpha(rgba) < 255) {
            return Color.argb(255, Color.red(rgba), Color.green(rgba), Color.blue(rgba));
        } else {
            return rgba;
        }
    }

    private void drawArrows(MapController mapView, LatLngBounds visibleBounds) {
        if (groups != null) {
            // Rounding decides which groups show: at zoom 13.6 the value is 14, so groups 10, 12
            // and 14 are updated and group 16 is cleared.
            final int iZoom = Math.round(mapView.getZoom());
            for (Entry<Integer, MarkerGroup> groupEntry : groups.entrySet()) {
                if (groupEntry.getKey().intValue() <= iZoom) {
                    groupEntry.getValue().updateVisibility(mapView, visibleBounds);
                } else {
                    groupEntry.getValue().clearMarkers();
                }
            }
        }
    }

    @Override
    public void draw(MapController mapView, LatLngBounds visibleBounds) {
        drawArrows(mapView, visibleBounds);
    }

    @Override
    public boolean isVisible(LatLngBounds visibleBounds, float zoom) {
        if (visibleBounds != null && bounds != null) {
            // Rectangle overlap test: each box's north edge must lie at or above the other's south
            // edge, and the same for longitude, so boxes that only touch still count as visible.
            return visibleBounds.northeast.latitude >= bounds.southwest.latitude && visibleBounds.southwest.latitude <= bounds.northeast.latitude
                    && visibleBounds.northeast.longitude >= bounds.southwest.longitude && visibleBounds.southwest.longitude <= bounds.northeast.longitude;
        } else {
            return false;
        }
    }

    @Override
    protected void onAlreadyDrawn(MapController mapView, LatLngBounds visibleBounds) {
        drawArrows(mapView, visibleBounds);
    }

    @Override
    protected void prepareDrawing() {
        // Runs only once: after the first run groups is non-null and the path inputs are dropped;
        // with neither points nor encoded path nothing happens and groups stays null.
        if (groups == null) {
            if (points != null || encodedPath != null) {
                if (points == null && encodedPath != null) {
                    if (interval != -1) {
                        points = GeoUtils.parseLatLngSampled(encodedPath, interval);
                    } else {
                        points = GeoUtils.parseLatLngs(encodedPath);
                    }
                }
                groups = new HashMap<Integer, MarkerGroup>();
                // An empty point list leaves groups empty and bounds null, so the overlay never
                // reports itself visible.
                if (points.size() > 0) {
                    final int color = Color.argb(255, Color.red(this.color), Color.green(this.color), Color.blue(this.color));
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inMutable = true;
                    // The lighting filter multiplies each channel by 255 minus the colour and adds
                    // the colour, so black pixels of the arrow image take the arrow colour and
                    // white pixels stay white. Example for red: black (0,0,0) becomes (255,0,0),
                    // white stays (255,255,255).
                    BitmapDescriptor arrowIcon = BitmapDescriptorFactory.fromBitmap(BitmapEncoder.applyColorFilter(BitmapFactory.decodeResource(MyApplication.getAppResources(), R.drawable.arrow_direction, options), new LightingColorFilter(0xFFFFFFFF - color, color)));
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    builder.include(points.get(0));
                    float[] results = new float[2];
                    // Starts at 0, so the first arrow candidate is skipped unless its bearing is
                    // within 30 of 0; the skip stores the new bearing and keeps step, so the next
                    // steady point can place it.
                    double lastBearing = 0;
                    // Each counter sums segment lengths: step since the last arrow, the others
                    // since the last arrow filed at zoom 14, 12 or 10 or coarser.
                    double step = 0; // step in meter since last marker
                    double step14 = 0; // step in meter at last zoom 14
                    double step12 = 0; // step in meter at last zoom 12
                    double step10 = 0; // step in meter at last zoom 10
                    int zoom;
                    for (int i = 1; i < points.size(); i++) {
                        // arrows that reach no coarser level are shown from zoom 16 on
                        zoom = 16;
                        LatLng previousPoint = points.get(i - 1);
                        LatLng point = points.get(i);
                        builder.include(point);
                        // results[0] receives the distance in metres and results[1] the initial
                        // bearing in degrees from the previous point.
                        Location.distanceBetween(previousPoint.latitude, previousPoint.longitude, point.latitude, point.longitude, results);
                        step += results[0];
                        step14 += results[0];
                        step12 += results[0];
                        step10 += results[0];

                        // The raw bearing difference is compared, so a turn of more than 30
                        // degrees holds the arrow back until the next point confirms the new
                        // heading.
                        if (step < 500) {
                            // less than 500m away from last marker
                            continue;
                        } else if (Math.abs(results[1] - lastBearing) > 30) {
                            // too much change in direction
                            lastBearing = results[1];
                            continue;
                        } else {
                            lastBearing = results[1];
                        }

                        // Chooses the coarsest level whose counter is exceeded. With 600 m between
                        // arrows, the first is filed at 16 and the second, at 1200 m, at 14, which
                        // resets step14. The third is filed at 16 again. The fourth has step12 at
                        // 2400 m, is filed at 12 and resets both step14 and step12.
                        if (step10 > 4000) {
                            zoom = 10;
                            step14 = step12 = step10 = 0;
                        } else if (step12 > 2000) {
                            zoom = 12;
                            step14 = step12 = 0;
                        } else if (step14 > 1000) {
                            zoom = 14;
                            step14 = 0;
                        }


                        MarkerGroup group;
                        if (!groups.containsKey(zoom)) {
                            group = new MarkerGroup(this);
                            groups.put(zoom, group);
                        } else {
                            group = groups.get(zoom);
                        }
                        // Flat markers lie on the map and turn with it; the rotation is the
                        // segment bearing and the anchor is the icon centre, so the arrow sits on
                        // the point and points along the path.
                        group.addOptions(new MarkerOptions().position(point).flat(true).icon(arrowIcon).anchor(0.5f, 0.5f).rotation(results[1]));
                        // Only step restarts at every arrow; the zoom counters restart solely when
                        // their level was chosen.
                        step = 0;

                    }
                    this.bounds = builder.build();
                }
                // Dropping the raw path keeps prepareDrawing from rebuilding groups; from here on
                // only groups and bounds carry the overlay's data.
                encodedPath = null;
                points = null;
            }
        }
    }

    @Override
    public void remove() {
        // Markers are removed but the groups and their options stay, so a later draw can put the
        // arrows back.
        if (groups != null) {
            for (MarkerGroup g : groups.values()) {
                g.clearMarkers();
            }
        }
    }

}
