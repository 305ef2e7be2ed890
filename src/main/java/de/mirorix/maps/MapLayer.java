/*
 * Lists the base maps and overlays the app can show and derives per-layer data from each constant.
 * A constant built with a relative path gets a zoom range and two tile URL templates, a primary
 * and a fallback, each with the API key appended. The no-argument constructor leaves both URLs
 * null. The switch-based methods map constants to a source index, logo, transparency, season,
 * group and offline availability. parseLayerList turns a comma-separated string of legacy overlay
 * names into constants, consulting feature flags.
 */
package de.mirorix.maps;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.application.AppConfig;
import de.mirorix.application.AppConfig2;
import de.mirorix.application.AppFeatures;
import de.mirorix.application.OfflineConfig;
import de.mirorix.application.ServerUrls;

import java.util.ArrayList;
import java.util.List;

public enum MapLayer {
    /**
     * Arguments are the relative tile path, the minimum zoom and the maximum zoom; SWISSTOPO adds
     * a fourth argument that marks it as an overlay.
     */
    OUTDOORACTIVE_SUMMER("map/BaseSummer", 10, 17),
    OUTDOORACTIVE_WINTER("map/BaseWinter", 10, 17),
    MIRORIX_OSM("map/OSMSummer", 1, 17),
    MIRORIX_OSM_WINTER("map/OSMWinter", 1, 17),
    /**
     * Constants without arguments use the no-argument constructor: no tile URLs and zoom 2 to 21.
     */
    GOOGLE,
    GOOGLE_TERRAIN,
    GOOGLE_SATELLITE,
    SWISSTOPO("ch/topo", 10, 17, true),
    OSM_CYCLE_WAYS_LAYER("osm/xOSMRad", 10, 17),
    OSM_SKIRESORTS_LAYER("map/xOSMPiste", 11, 17),
    OSM_FREERIDE_LAYER("map/xOSMFreeride", 11,17),
    OA_CYCLE_WAYS_LAYER("map/xRad", 10, 17),
    OA_LONG_DISTANCE_CYCLE_WAYS_LAYER("map/xRadFern", 10, 17),
    OA_MTB_LAYER("map/xMTB", 10, 17),
    OA_HIKING_WAYS_LAYER("map/xWandern3", 10, 17),
    OA_LONG_DISTANCE_HIKING_WAYS_LAYER("map/xWandernFern", 10, 17),
    OA_HORSEBACK_RIDING_LAYER("map/xReiten", 10, 17),
    OA_GRADIENT_DEGREES_LAYER("map/xGradient", 11, 17),
    OA_SKIRESORTS_LAYER("map/xPiste", 11, 17),
    TOPO_LAYER("mobile/topo", 16, 17),
    PAERKE_LAYER("map/xPaerke", 10, 17),
    LIMES_LAYER_BUILDINGS("map/xLimesweltenGebaeude", 10, 17),
    LIMES_LAYER_HISTORIC("map/xLimesweltenHistorischeKarte", 15, 17),
    /**
     * Has zoom limits but a null path, so getUrl and getFallbackUrl return null for it.
     */
    DUMMY_AVALANCHE_REPORT_LAYER(null, 8, 17),
    ;

    private String tileUrl;
    private String fallbackTileUrl;
    private IntRange zoomRange;
    private boolean isOverlay;

    MapLayer() {
        this(null, 2, 21);
    }

    MapLayer(String relativeUrl, int minZoom, int maxZoom) {
        this(relativeUrl, minZoom, maxZoom, false);
    }

    /**
     * Runs when the enum class is initialized, so the scheme and API key are read once at that
     * point and fixed into every URL. Each template has four %d placeholders, one in the host name
     * and three in the path before .png, which callers fill in. The primary and fallback templates
     * differ only in the host prefix.
     */
    MapLayer(String relativeUrl, int minZoom, int maxZoom, boolean isOverlay) {
        this.tileUrl = relativeUrl == null ? null : ServerUrls.getScheme() + "://w%d.maps.example/" + relativeUrl + "/%d/%d/%d.png"
                + getApiKeyQuery();
        this.fallbackTileUrl = relativeUrl != null ? ServerUrls.getScheme() + "://f%d.maps.example/" + relativeUrl + "/%d/%d/%d.png"
                + getApiKeyQuery() : null;
        this.zoomRange = new IntRange(minZoom, maxZoom);
        this.isOverlay = isOverlay;
    }

    public static List<MapLayer> parseLayerList(String list) {
        // A null list yields an empty list. Names are split on commas without trimming, so
        // "hiking,cycling" gives OA_HIKING_WAYS_LAYER and OA_CYCLE_WAYS_LAYER, while " cycling"
        // with a leading space is dropped.
        return list != null ? parseLayerNames(list.split(",")) : new ArrayList<MapLayer>();
    }

    private static List<MapLayer> parseLayerNames(String... names) {
        List<MapLayer> result = new ArrayList<>();
        // Unknown names map to null and are skipped, so the result can be shorter than the input
        // and is empty for "".
        if (names != null && names.length > 0) {
            for (String name : names) {
                MapLayer layer = fromLegacyName(name);
                if (layer != null) {
                    result.add(layer);
                }
            }
        }
        return result;
    }

    public static String[] toNameArray(List<MapSource> layers) {
        // A null list produces an empty array. The output uses enum constant names such as
        // OA_HIKING_WAYS_LAYER, not the legacy names that parseLayerList accepts.
        String[] names = new String[layers != null ? layers.size() : 0];
        if (layers != null) {
            for (int i = 0; i < names.length; i++) {
                names[i] = layers.get(i).getLayerType().name();
            }
        }
        return names;
    }

    private static MapLayer fromLegacyName(String name) {
        // The null check matters because a switch on a null String throws NullPointerException.
        if (name != null) {
            AppFeatures settings = AppConfig2.getApiProvider();
            switch (name) {
                case "hiking": return OA_HIKING_WAYS_LAYER;
                // When the long-distance feature is off, the name falls back to the regular layer,
                // so "hiking,longDistanceHiking" can yield OA_HIKING_WAYS_LAYER twice.
                case "longDistanceHiking": return settings.isOutdoorActiveSummerLongDistanceHikingWaysEnabled() ? OA_LONG_DISTANCE_HIKING_WAYS_LAYER : OA_HIKING_WAYS_LAYER;
                case "cycling": return OA_CYCLE_WAYS_LAYER;
                case "longDistanceCycling": return settings.isOutdoorActiveSummerLongDistanceCycleWaysEnabled() ? OA_LONG_DISTANCE_CYCLE_WAYS_LAYER : OA_CYCLE_WAYS_LAYER;
                case "mountainbiking":
                case "transalpMountainbiking": return OA_MTB_LAYER;
                case "skiresort": return OA_SKIRESORTS_LAYER;
                case "slope": return OA_GRADIENT_DEGREES_LAYER;
                case "horseback": return OA_HORSEBACK_RIDING_LAYER;
            }
        }
        return null;
    }

    private static String getApiKeyQuery() {
        return "?key=" + AppConfig2.getSessionProvider().getApiKey();
    }


    public IntRange getZoomRange() {
        return zoomRange;
    }

    public boolean isAvailable(OfflineConfig settings) {
        // Google layers and DUMMY_AVALANCHE_REPORT_LAYER are never available. SWISSTOPO depends on
        // the offline setting, and settings is read for no other constant.
        switch (this) {
            case GOOGLE:
            case GOOGLE_SATELLITE:
            case GOOGLE_TERRAIN:
            case DUMMY_AVALANCHE_REPORT_LAYER:
                return false;
            case SWISSTOPO:
                return settings.isSwissTopoOfflineSavingEnabled();
            default:
                return true;
        }
    }

    public String getUrl() {
        return tileUrl;
    }

    public String getFallbackUrl() {
        return fallbackTileUrl;
    }

    public int getSourceIndex() {
        // Only the three Google constants get nonzero values; every layer with tile URLs shares 0.
        switch (this) {
            case GOOGLE: return 1;
            case GOOGLE_SATELLITE: return 2;
            case GOOGLE_TERRAIN: return 3;
            default: return 0;
        }
    }

    public int getLogoResId() {
        switch (this) {
            case MIRORIX_OSM:
            case MIRORIX_OSM_WINTER:
                return R.drawable.img_logo_openstreetmap;
            case OUTDOORACTIVE_SUMMER:
            case OUTDOORACTIVE_WINTER:
            case TOPO_LAYER:
                return R.drawable.img_logo_outdooractive;
            case SWISSTOPO:
                return R.drawable.img_logo_swisstopo;
            default:
                // 0 is returned for every constant without a logo, and 0 is not a valid Android
                // resource ID.
                return 0;
        }
    }

    public boolean isTransparentTiles() {
        switch (this) {
            case MIRORIX_OSM:
            case MIRORIX_OSM_WINTER:
            case PAERKE_LAYER:
            case LIMES_LAYER_BUILDINGS:
                return true;
        }
        // Any constant not listed above falls through the switch to false, including
        // LIMES_LAYER_HISTORIC.
        return false;
    }

    public boolean isWinter() {
        switch (this) {
            case MIRORIX_OSM_WINTER:
            case OUTDOORACTIVE_WINTER: return true;
            default: return false;
        }
    }

    public boolean isOsm() {
        switch (this) {
            case MIRORIX_OSM:
            case MIRORIX_OSM_WINTER: return true;
        }
        return false;
    }

    /**
     * Values run from 0 for the Google layers to 5 for most overlay constants. Only
     * OA_LONG_DISTANCE_CYCLE_WAYS_LAYER and OA_LONG_DISTANCE_HIKING_WAYS_LAYER are unlisted and
     * fall to 6. LIMES_LAYER_HISTORIC shares group 2 with base maps, while LIMES_LAYER_BUILDINGS
     * shares group 4 with PAERKE_LAYER.
     */
    public int getGroupIndex() {
        switch (this) {
            case MIRORIX_OSM:
            case MIRORIX_OSM_WINTER: return 1;
            case GOOGLE:
            case GOOGLE_TERRAIN:
            case GOOGLE_SATELLITE: return 0;
            case OUTDOORACTIVE_SUMMER:
            case OUTDOORACTIVE_WINTER:
            case TOPO_LAYER:
            case SWISSTOPO:
            case LIMES_LAYER_HISTORIC: return 2;
            case OA_GRADIENT_DEGREES_LAYER:
                return 3;
            case PAERKE_LAYER:
            case LIMES_LAYER_BUILDINGS:
                return 4;
            case DUMMY_AVALANCHE_REPORT_LAYER:
            case OA_CYCLE_WAYS_LAYER:
            case OA_HIKING_WAYS_LAYER:
            case OA_HORSEBACK_RIDING_LAYER:
            case OA_MTB_LAYER:
            case OA_SKIRESORTS_LAYER:
            case OSM_CYCLE_WAYS_LAYER:
            case OSM_SKIRESORTS_LAYER:
            case OSM_FREERIDE_LAYER: return 5;
            default: return 6;
        }
    }
}
