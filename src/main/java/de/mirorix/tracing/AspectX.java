package de.mirorix.tracing;

/**
 * The usage aspects that AspectTracker sends. backendName is the value of the tracing request's
 * aspect parameter; aspects with requiresIds are sent with the ids of the objects they concern.
 * The page aspects are tracked when the menu page with their uri is opened (tryParseUri).
 */
public enum AspectX {
    TEASER("teaser", true),
    DETAIL("detail", true),
    SHARED_MAIL("shared_mail", true),
    SHARED_FACEBOOK("shared_facebook", true),
    SHARED_TWITTER("shared_twitter", true),
    QRCODE_POI("qrcode_poi", true),
    QRCODE_TOUR("qrcode_tour", true),
    QRCODE_MAP("qrcode_map", false),
    QRCODE_EXTERNAL("qrcode_external", false),
    QRCODE_FAILED("qrcode_failed", false),
    MISC_PAGES("misc_pages", false),
    APP_INSTALLED("app_installed", false),
    APP_STARTED("app_started", false),
    APP_UPDATED("app_updated", false),
    MAP_OFFLINE("map_offline", false),
    TOUR_PLANNED_ANONYMOUS("tour_planned_anonymous", false),
    TOUR_PLANNED_COMMUNITY("tour_planned_community", false),
    TRACK_RECORDED_COMMUNITY("track_recorded_community", false),
    TRACK_RECORDER_ANONYMOUS("track_recorded_anonymous", false),
    PAGE_COMMUNITY("page_community", "menu://community"),
    PAGE_TOUR_PLANNER("page_tourplanner", "menu://tourPlanner"),
    PAGE_EMERGENCY_CALL("page_emergencycall", "menu://emergencyCall"),
    PAGE_TRACK_RECORDER("page_trackrecorder", "menu://trackRecorder"),
    PAGE_MY_TRACKS("page_mytracks", "menu://myTracks"),
    PAGE_QRCODE_READER("page_qrcodereader", "menu://qrCodeReader"),
    PAGE_COMPASS("page_compass", "menu://compass"),
    PAGE_ALTIMETER("page_altimeter", "menu://altimeter"),
    PAGE_SLOPE_ANGLE("page_slopeangle", "menu://slopeAngle"),
    PAGE_PEAK_FINDER("page_peakfinder", "menu://peakFinder"),
    PAGE_GEOGAMES("page_geogames", "menu://geogames"),
    PAGE_WEATHER_FAVOURITES("page_weatherfavourites", "menu://weatherFavourites"),
    PAGE_AVALANCHE_REPORTS("page_avalanchereports", "menu://avalancheReportList");

    public final String backendName;
    public final boolean requiresIds;
    private final String uri;

    AspectX(String backendName, boolean requiresIds) {
        this.backendName = backendName;
        this.requiresIds = requiresIds;
        this.uri = null;
    }

    AspectX(String backendName, String uri) {
        this.backendName = backendName;
        this.requiresIds = false;
        this.uri = uri;
    }

    /**
     * The page aspect of a menu uri, or null when the uri names no tracked page. Query and
     * fragment parts are ignored.
     */
    public static AspectX tryParseUri(String uri) {
        if (uri == null) {
            return null;
        }
        String page = uri;
        int cut = page.indexOf('?');
        if (cut >= 0) {
            page = page.substring(0, cut);
        }
        cut = page.indexOf('#');
        if (cut >= 0) {
            page = page.substring(0, cut);
        }
        if (page.endsWith("/")) {
            page = page.substring(0, page.length() - 1);
        }
        for (AspectX aspect : values()) {
            if (aspect.uri != null && aspect.uri.equalsIgnoreCase(page)) {
                return aspect;
            }
        }
        return null;
    }
}
