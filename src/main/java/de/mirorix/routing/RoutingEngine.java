/*
 * Pairs each routing engine with its request path and, for some engines, a provider name.
 */
package de.mirorix.routing;

public enum RoutingEngine {

    STANDARD("routingengine/getroute", "outdooractive"),
    OSRM("r/osrm", "osrm"),
    SKI("routingengine/ski"),
    CROSSINGS("routingengine/crossings");

    private String path;

    private String provider;

    /**
     * Leaves provider null, so getProvider returns null for SKI and CROSSINGS.
     */
    private RoutingEngine(String path) {
        this.path = path;
    }

    private RoutingEngine(String path, String provider) {
        this(path);
        this.provider = provider;
    }

    public String getPath() {
        return path;
    }

    public String getProvider() {
        return provider;
    }

}
