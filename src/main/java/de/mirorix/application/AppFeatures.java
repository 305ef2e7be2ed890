/*
 * Exposes one boolean per map layer or map family, so callers can decide what to offer without
 * reading resources themselves. Members group by name prefix: OutdoorActive summer and winter, OSM
 * summer and winter, SwissTopo, and Limes maps.
 */
package de.mirorix.application;

/**
 * Which map layers and map families the app offers, read from the bool resources (FeatureFlags).
 */
public interface AppFeatures {

    /**
     * The avalanche report layer stands apart from the prefixed families below.
     */
    boolean isAvalancheReportMapLayerEnabled();

    boolean isOutdoorActiveSummerEnabled();

    boolean isOutdoorActiveSummerOsmEnabled();

    boolean isOutdoorActiveSummerTopoEnabled();

    boolean isOutdoorActiveSummerCycleWaysEnabled();

    boolean isOutdoorActiveSummerLongDistanceCycleWaysEnabled();

    boolean isOutdoorActiveSummerMtbEnabled();

    boolean isOutdoorActiveSummerHorsebackRidingEnabled();

    boolean isOutdoorActiveSummerHikingWaysEnabled();

    boolean isOutdoorActiveSummerLongDistanceHikingWaysEnabled();

    boolean isOutdoorActiveSummerGradient30DegreesEnabled();

    boolean isOutdoorActiveWinterEnabled();

    boolean isOutdoorActiveWinterOsmEnabled();

    boolean isOutdoorActiveWinterGradient30DegreesEnabled();

    boolean isOutdoorActiveWinterSkiresortsEnabled();

    /**
     * OSM flags, summer then winter, each base flag followed by its narrower layers.
     */
    boolean isOsmSummerEnabled();

    boolean isOsmSummerCycleWaysEnabled();

    boolean isOsmSummerParcBoundariesEnabled();

    boolean isOsmWinterEnabled();

    boolean isOsmWinterSkiresortsEnabled();

    boolean isOsmWinterFreerideEnabled();

    boolean isSwissTopoEnabled();

    boolean isSwissTopoOsmEnabled();

    boolean isSwissTopoParcBoundariesEnabled();

    boolean isSwissTopoHikingWaysEnabled();

    boolean isLimesMapsEnabled();

    /**
     * Named Included rather than Enabled, unlike every other member.
     */
    boolean isOutdoorActiveWintermapIncluded();
}
