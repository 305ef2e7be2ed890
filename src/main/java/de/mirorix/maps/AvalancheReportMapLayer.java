/*
 * Builds one map layer from avalanche regions through create: each region with a JSON geometry
 * adds one point marker plus polygons read from its "coordinates" array, and getLayerData merges
 * both kinds into one set for the MarkerManager. create returns null for an empty list or when any
 * region fails, and a region without polygons has its marker taken back out. Both inner overlay
 * types take their zoom range from DUMMY_AVALANCHE_REPORT_LAYER, so their visibility depends only
 * on zoom.
 */
package de.mirorix.maps;

import android.content.Context;
import android.graphics.Color;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.framework.OAModel;
import de.mirorix.markers.MapOverlay;
import de.mirorix.markers.PointOverlay;
import de.mirorix.markers.PolygonData;
import de.mirorix.objects.AvalancheReport.AvalancheRegion;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@OAModel
public class AvalancheReportMapLayer
{
    private List<AvalancheMapDataMarker> mLayerMarkers = new ArrayList<AvalancheMapDataMarker>();
    private List<AvalancheMapDataPolygon> mLayerPolygons = new ArrayList<AvalancheMapDataPolygon>();

    private AvalancheReportMapLayer()
    {
        // private to force use of create method
    }

    /**
     * The marker is added before parsing and removed again when no polygons result; a missing
     * geometry or a JSON error returns false.
     */
    private boolean addRegion(AvalancheRegion region)
    {
        if( !region.hasJsonGeometry() )
            return false;

        AvalancheMapDataMarker marker = new AvalancheMapDataMarker(region);
        mLayerMarkers.add(marker);

        try
        {
            JSONObject geoJson = new JSONObject(region.getJsonGeometry());
            JSONArray coordinates = geoJson.optJSONArray("coordinates");
            // Expected layout: an array of polygons, each an array of rings, each ring an array of
            // [lng, lat] pairs; all rings of polygon i are concatenated into one point list.
            if( coordinates != null )
            {
                for( int i=0; i<coordinates.length(); i++ )
                {
                    List<LatLng> points = new ArrayList<LatLng>();

                    JSONArray coordinatesPolygons = coordinates.getJSONArray(i);
                    for( int j=0; j<coordinatesPolygons.length(); j++ )
                    {
                        // each entry is a ring of [lng, lat] points

                        JSONArray coordinatesPolygon = coordinatesPolygons.optJSONArray(j);
                        if( coordinatesPolygon != null )
                        {
                            for( int k=0; k<coordinatesPolygon.length(); k++ )
                            {
                                JSONArray coordinatesPoint = coordinatesPolygon.getJSONArray(k);
                                // GeoJSON order is longitude first, so [7.3, 52.7] becomes
                                // LatLng(52.7, 7.3); optDouble yields NaN for a missing value.
                                points.add( new LatLng(coordinatesPoint.optDouble(1), coordinatesPoint.optDouble(0)));
                            }
                        }
                    }

                    if( points.size() > 0 )
                    {
                        // Polygon ids are regionId_index, e.g. "123_1" for the second polygon of
                        // region "123"; the colour is a mostly opaque olive green.
                        AvalancheMapDataPolygon polygon = new AvalancheMapDataPolygon(region.getId() + "_" + i, Color.argb(200, 142, 152, 48), points);
                        mLayerPolygons.add(polygon);
                    }
                }
            }

            // if coordinates didn't contain any polygons we need to remove the marker
            if( mLayerPolygons.size() > 0 )
                return true;
            else
            {
                mLayerMarkers.remove(marker);
                return false;
            }
        }
        catch( JSONException exc )
        {
            exc.printStackTrace();
            return false;
        }
    }

    private boolean addRegions(List<AvalancheRegion> regions)
    {
        // An empty list fails; once one region fails, && skips addRegion for the rest, and create
        // discards the partial layer anyway.
        boolean success = regions.size() > 0;
        for( AvalancheRegion region : regions )
            success = success && addRegion(region);

        return success;
    }

    public static AvalancheReportMapLayer create(List<AvalancheRegion> regions)
    {
        AvalancheReportMapLayer newLayer = new AvalancheReportMapLayer();
        if( !newLayer.addRegions(regions) )
            return null;
        else
            return newLayer;
    }

    public Set<MapOverlay> getLayerData()
    {
        // A new set on each call, so callers may change it without touching the layer's lists.
        Set<MapOverlay> set = new HashSet<MapOverlay>();
        set.addAll(mLayerMarkers);
        set.addAll(mLayerPolygons);

        return set;
    }

    /**
     * Point marker for one region, visible only within the avalanche layer's zoom range, with an
     * info window action that opens the region's details.
     */
    @OAModel
    class AvalancheMapDataMarker extends PointOverlay
    {
        private IntRange mZoomRange;
        boolean mHasDetails;

        public AvalancheMapDataMarker(AvalancheRegion region)
        {
            super(region.getId(), region.getGeometryLatLng(), region.getName(), null, region.getImageUri());

            mZoomRange = MapLayer.DUMMY_AVALANCHE_REPORT_LAYER.getZoomRange();
            this.mHasDetails = region.hasDetails();
        }

        /**
         * Returns the part before the first underscore, or null if there is none: "123_0" gives
         * "123", "123" gives null.
         */
        final String getAvalancheRegionId()
        {
            String markerId = this.getId();
            if( markerId != null )
            {
                if( markerId.indexOf("_") != -1 )
                    markerId = markerId.substring(0, markerId.indexOf("_"));
                else
                    markerId = null;
            }

            return markerId;
        }

        @Override
        public MarkerAction getInfoWindowOption(Context context, Marker marker)
        {
            return new MarkerAction(context.getString(R.string.Details_anzeigen), new AvalancheReportOpenRunnable(this, context));
        }

        @Override
        public boolean isVisible(LatLngBounds bounds, float zoom)
        {
            // Map bounds are ignored; only the zoom level decides.
            return mZoomRange.contains(zoom);
        }

        @Override
        public boolean ownsMarker(Marker marker)
        {
            // Null never matches; otherwise ownership means equality with this overlay's own
            // marker.
            return marker != null && marker.equals(this.getMarker());
        }
    }

    /**
     * Polygon outline of one region, sharing the marker's zoom-based visibility.
     */
    @OAModel
    class AvalancheMapDataPolygon extends PolygonData
    {
        private IntRange mZoomRange;

        public AvalancheMapDataPolygon(String id, int strokeColor, List<LatLng> points)
        {
            super(id, strokeColor, points);

            mZoomRange = MapLayer.DUMMY_AVALANCHE_REPORT_LAYER.getZoomRange();
        }

        @Override
        public boolean isVisible(LatLngBounds bounds, float zoom)
        {
            return mZoomRange.contains(zoom);
        }
    }
}
