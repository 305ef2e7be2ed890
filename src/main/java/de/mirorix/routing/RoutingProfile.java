/*
 * Maps each routing profile to the type string sent to the API and to the engine that serves it.
 * Most profiles use STANDARD; LiftsAndPists uses SKI.
 */
package de.mirorix.routing;

public enum RoutingProfile {

    Outdoor("hikingTourTrail", RoutingEngine.STANDARD),
    Cycling("cycling", RoutingEngine.STANDARD),
    LongDistanceCycling("longDistanceCyclingTrack", RoutingEngine.STANDARD),
    MTB("mountainbiking", RoutingEngine.STANDARD),
    Racingbike("racingBike", RoutingEngine.STANDARD),
    Transalp("transalpMountainbiking", RoutingEngine.STANDARD),
    LiftsAndPists("ski", RoutingEngine.SKI);

    private String apiType;
    private RoutingEngine engine;

    /**
     * Defaults the engine to STANDARD when only the API type is given.
     */
    private RoutingProfile(String apiType) {
        this(apiType, RoutingEngine.STANDARD);
    };

    private RoutingProfile(String apiType, RoutingEngine engine) {
        this.apiType = apiType;
        this.engine = engine;
    };

    public String getApiType() {
        return apiType;
    }

    public RoutingEngine getEngine() {
        return engine;
    }

}
