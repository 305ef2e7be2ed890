/*
 * Names the source of a route and maps each one to and from its stored text code.
 */
package de.mirorix.routing;

public enum RouteSource {

    OUTDOORACTIVE("outdooractive"),
    OSRM("osrm"),
    GOOGLE("google"),
    GPX("gpx_trk"),
    MANUAL("manual"),
    UNKNOWN("unknown");

    private String code;

    private RouteSource(String code) {
        this.code = code;
    }

    /**
     * Scans every constant with a case-sensitive match, e.g. "gpx_trk" gives GPX; null or an
     * unknown code gives UNKNOWN.
     */
    public static RouteSource fromCode(String code) {
        RouteSource result = RouteSource.UNKNOWN;
        for (RouteSource source : RouteSource.values()) {
            if (source.getCode().equals(code)) {
                result = source;
            }
        }
        return result;
    }

    public String getCode() {
        return code;
    }

}
