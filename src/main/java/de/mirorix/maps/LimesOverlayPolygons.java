/*
 * Supplies polygon overlays for the two Limes map layers. A fixed coordinate string is parsed once
 * into PolygonE6 objects, and the result is cached in a static field. getLimesPolygons and
 * getLimesOverlayPolygons both return that one cached array for LIMES_LAYER_HISTORIC or
 * LIMES_LAYER_BUILDINGS, and null for any other layer. getAllPolygons joins the two results, and
 * getPolygonsForBase passes them on only for three base layers.
 */
package de.mirorix.maps;

import de.mirorix.util.UnitConversions;

public class LimesOverlayPolygons {

    /**
     * Each entry becomes one polygon; this single entry has four points, so the parsed array has
     * length 1.
     */
    private static final String[] limesPolygonCoords = new String[]{"8.60,48.55 10.46,48.55 10.46,49.77 8.60,49.77"};
    /**
     * Filled lazily on the first request for a Limes layer. The same array instance is handed to
     * every caller, so changing its entries changes what later calls return.
     */
    private static PolygonE6[] cachedPolygons = null;

    public static PolygonE6[] getAllPolygons(MapLayer selectedLayer) {
        PolygonE6[] polygons = getLimesPolygons(selectedLayer);
        PolygonE6[] polygons2 = getLimesOverlayPolygons(selectedLayer);
        PolygonE6[] result = null;
        // Returns null unless both parts exist. For a Limes layer each part is the one-element
        // cached array, so the result has two entries that are the same PolygonE6.
        if (polygons != null && polygons2 != null) {
            result = new PolygonE6[polygons.length + polygons2.length];
            for (int i = 0; i < polygons.length; i++) {
                result[i] = polygons[i];
            }
            for (int i = polygons.length; i < result.length; i++) {
                result[i] = polygons2[i - polygons.length];
            }
        }
        return result;
    }

    public static PolygonE6[] getPolygonsForBase(MapLayer selectedLayer, MapLayer baseLayer) {
        // Any other base layer gets null, even while a Limes layer is selected.
        if (baseLayer == MapLayer.MIRORIX_OSM || baseLayer == MapLayer.MIRORIX_OSM_WINTER || baseLayer == MapLayer.OUTDOORACTIVE_SUMMER) {
            return getLimesPolygons(selectedLayer);
        }
        return null;
    }

    // each entry is a space separated list of "lng,lat" points
    private static PolygonE6[] parsePolygons(String[] coordStrings) {
        PolygonE6[] result = new PolygonE6[coordStrings.length];
        for (int i = 0; i < coordStrings.length; i++) {
            // Points must be separated by single spaces: a doubled space yields an empty token,
            // which has no latlng[1] after splitting and throws.
            String[] coords = coordStrings[i].split(" ");
            int[] yVertices = new int[coords.length];
            int[] xVertices = new int[coords.length];
            for (int j = 0; j < coords.length; j++) {
                String[] latlng = coords[j].split(",");
                // Latitude, the second value, goes to y and longitude, the first, to x. For
                // example, "8.60,48.55" gives y from 48.55 and x from 8.60, each through
                // UnitConversions.toMicro.
                yVertices[j] = UnitConversions.toMicro(Double.parseDouble(latlng[1]));
                xVertices[j] = UnitConversions.toMicro(Double.parseDouble(latlng[0]));
            }
            result[i] = new PolygonE6(yVertices, xVertices, yVertices.length);
        }
        return result;
    }

    public static PolygonE6[] getLimesPolygons(MapLayer selectedLayer) {
        PolygonE6[] result = null;
        if (selectedLayer == MapLayer.LIMES_LAYER_HISTORIC || selectedLayer == MapLayer.LIMES_LAYER_BUILDINGS) {
            if (cachedPolygons == null) {
                cachedPolygons = parsePolygons(limesPolygonCoords);
            }
            result = cachedPolygons;
        }
        return result;
    }

    public static PolygonE6[] getLimesOverlayPolygons(MapLayer selectedLayer) {
        PolygonE6[] result = null;
        if (selectedLayer == MapLayer.LIMES_LAYER_HISTORIC || selectedLayer == MapLayer.LIMES_LAYER_BUILDINGS) {
            if (cachedPolygons == null) {
                cachedPolygons = parsePolygons(limesPolygonCoords);
            }
            result = cachedPolygons;
        }
        return result;
    }

}
