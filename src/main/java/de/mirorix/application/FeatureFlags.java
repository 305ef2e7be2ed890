/*
 * Reports which map sources and overlays this build enables. Each flag is read from a boolean
 * resource through ResourceHelper.getBoolean on its first query and then cached in a nullable
 * Boolean field. A null field means the flag has not been read yet; after that the cached value is
 * returned and resources are not touched again. A missing resource reads as false, and that false
 * is cached as well. Only the wintermap inclusion combines two sources: its own resource and the
 * winter flag.
 */
package de.mirorix.application;

import de.mirorix.alpregio.Emsland.R;

/**
 * Konfiguration der Feature-Flags für die gestarte App.
 */
public class FeatureFlags extends ResourceHelper implements AppFeatures {
    // Feature Flags:
    private Boolean outdoorActiveSummer = null;
    /**
     * Each field starts null and is set once by its getter. There is no reset, so a resource
     * change needs a new FeatureFlags instance to take effect.
     */
    private Boolean outdoorActiveSummerOsm = null;
    private Boolean outdoorActiveSummerTopo = null;
    private Boolean outdoorActiveSummerCycleWays = null;
    private Boolean outdoorActiveSummerLongDistanceCycleWays = null;
    private Boolean outdoorActiveSummerMtb = null;
    private Boolean outdoorActiveSummerHorsebackRiding = null;
    private Boolean outdoorActiveSummerHikingWays = null;
    private Boolean outdoorActiveSummerLongDistanceHikingWays = null;
    private Boolean outdoorActiveSummerGradient30Degrees = null;
    private Boolean unusedFlag = null;
    private Boolean outdoorActiveWinter = null;
    private Boolean outdoorActiveWinterOsm = null;
    private Boolean outdoorActiveWinterGradient30Degrees = null;
    private Boolean outdoorActiveWinterSkiresorts = null;
    private Boolean osmSummer = null;
    private Boolean osmSummerCycleWays = null;
    private Boolean osmSummerParcBoundaries = null;
    private Boolean osmWinter = null;
    private Boolean osmWinterSkiresorts = null;
    private Boolean osmWinterFreeride = null;
    private Boolean swissTopo = null;
    private Boolean swissTopoOsm = null;
    private Boolean swissTopoParcBoundaries = null;
    private Boolean swissTopoHikingWays = null;
    private Boolean limesMaps = null;
    private Boolean includeOutdoorActiveWintermap = null;
    private Boolean avalancheReportMapLayer = null;

    ///////// AppFeature-Methods ///////////////////////////////////////////////////////////////////

    @Override
    public boolean isAvalancheReportMapLayerEnabled() {
        // The unqualified getBoolean calls here and below resolve to the same static
        // ResourceHelper method as the qualified calls in the next two getters.
        if (avalancheReportMapLayer == null) {
            avalancheReportMapLayer = getBoolean(R.bool.EnableAvalancheReportMapLayer);
        }
        return avalancheReportMapLayer;
    }

    @Override
    public boolean isOutdoorActiveSummerEnabled() {
        // This is the parent summer flag. The summer getters below do not consult it, so each of
        // them reports only its own resource.
        if (outdoorActiveSummer == null) {
            outdoorActiveSummer = ResourceHelper.getBoolean(R.bool.EnableOutdoorActiveSummer);
        }
        return outdoorActiveSummer;
    }

    @Override
    public boolean isOutdoorActiveSummerOsmEnabled() {
        // Read independently of isOutdoorActiveSummerEnabled, so this can be true while the summer
        // flag is false. The same holds for the Topo, cycle way, MTB, riding, hiking and gradient
        // getters that follow.
        if (outdoorActiveSummerOsm == null) {
            outdoorActiveSummerOsm = ResourceHelper.getBoolean(R.bool.EnableOutdoorActiveSummer_OSM);
        }
        return outdoorActiveSummerOsm;
    }

    @Override
    public boolean isOutdoorActiveSummerTopoEnabled() {
        if (outdoorActiveSummerTopo == null) {
            outdoorActiveSummerTopo = getBoolean(R.bool.EnableOutdoorActiveSummer_Topo);
        }
        return outdoorActiveSummerTopo;
    }

    @Override
    public boolean isOutdoorActiveSummerCycleWaysEnabled() {
        if (outdoorActiveSummerCycleWays == null) {
            outdoorActiveSummerCycleWays = getBoolean(R.bool.EnableOutdoorActiveSummer_CycleWays);
        }
        return outdoorActiveSummerCycleWays;
    }

    @Override
    public boolean isOutdoorActiveSummerLongDistanceCycleWaysEnabled() {
        // The long-distance cycle flag is separate from the plain cycle way flag; either one can
        // be on without the other.
        if (outdoorActiveSummerLongDistanceCycleWays == null) {
            outdoorActiveSummerLongDistanceCycleWays = getBoolean(R.bool.EnableOutdoorActiveSummer_LongDistanceCycleWays);
        }
        return outdoorActiveSummerLongDistanceCycleWays;
    }

    @Override
    public boolean isOutdoorActiveSummerMtbEnabled() {
        if (outdoorActiveSummerMtb == null) {
            outdoorActiveSummerMtb = getBoolean(R.bool.EnableOutdoorActiveSummer_MTB);
        }
        return outdoorActiveSummerMtb;
    }

    @Override
    public boolean isOutdoorActiveSummerHorsebackRidingEnabled() {
        if (outdoorActiveSummerHorsebackRiding == null) {
            outdoorActiveSummerHorsebackRiding = getBoolean(R.bool.EnableOutdoorActiveSummer_HorsebackRiding);
        }
        return outdoorActiveSummerHorsebackRiding;
    }

    @Override
    public boolean isOutdoorActiveSummerHikingWaysEnabled() {
        if (outdoorActiveSummerHikingWays == null) {
            outdoorActiveSummerHikingWays = getBoolean(R.bool.EnableOutdoorActiveSummer_HikingWays);
        }
        return outdoorActiveSummerHikingWays;
    }

    @Override
    public boolean isOutdoorActiveSummerLongDistanceHikingWaysEnabled() {
        if (outdoorActiveSummerLongDistanceHikingWays == null) {
            // The long-distance hiking flag likewise has its own resource and cache, apart from
            // isOutdoorActiveSummerHikingWaysEnabled.
            outdoorActiveSummerLongDistanceHikingWays = getBoolean(R.bool.EnableOutdoorActiveSummer_LongDistanceHikingWays);
        }
        return outdoorActiveSummerLongDistanceHikingWays;
    }

    @Override
    public boolean isOutdoorActiveSummerGradient30DegreesEnabled() {
        if (outdoorActiveSummerGradient30Degrees == null) {
            outdoorActiveSummerGradient30Degrees = getBoolean(R.bool.EnableOutdoorActiveSummer_Gradient30Degrees);
        }
        return outdoorActiveSummerGradient30Degrees;
    }

    @Override
    public boolean isOutdoorActiveWinterEnabled() {
        // The winter parent flag. isOutdoorActiveWintermapIncluded is the only getter shown that
        // depends on it.
        if (outdoorActiveWinter == null) {
            outdoorActiveWinter = getBoolean(R.bool.EnableOutdoorActiveWinter);
        }
        return outdoorActiveWinter;
    }

    @Override
    public boolean isOutdoorActiveWinterOsmEnabled() {
        // Winter sub-flags are read on their own, so OSM, gradient and ski resort layers can
        // report true while the winter flag is false.
        if (outdoorActiveWinterOsm == null) {
            outdoorActiveWinterOsm = getBoolean(R.bool.EnableOutdoorActiveWinter_OSM);
        }
        return outdoorActiveWinterOsm;
    }

    @Override
    public boolean isOutdoorActiveWinterGradient30DegreesEnabled() {
        if (outdoorActiveWinterGradient30Degrees == null) {
            outdoorActiveWinterGradient30Degrees = getBoolean(R.bool.EnableOutdoorActiveWinter_Gradient30Degrees);
        }
        return outdoorActiveWinterGradient30Degrees;
    }

    @Override
    public boolean isOutdoorActiveWinterSkiresortsEnabled() {
        if (outdoorActiveWinterSkiresorts == null) {
            outdoorActiveWinterSkiresorts = getBoolean(R.bool.EnableOutdoorActiveWinter_Skiresorts);
        }
        return outdoorActiveWinterSkiresorts;
    }

    @Override
    public boolean isOsmSummerEnabled() {
        // The OSM summer and OSM winter groups below are likewise independent of their parent
        // flags and of the OutdoorActive flags.
        if (osmSummer == null) {
            osmSummer = getBoolean(R.bool.EnableOSMSummer);
        }
        return osmSummer;
    }

    @Override
    public boolean isOsmSummerCycleWaysEnabled() {
        if (osmSummerCycleWays == null) {
            osmSummerCycleWays = getBoolean(R.bool.EnableOSMSummer_CycleWays);
        }
        return osmSummerCycleWays;
    }

    @Override
    public boolean isOsmSummerParcBoundariesEnabled() {
        if (osmSummerParcBoundaries == null) {
            osmSummerParcBoundaries = getBoolean(R.bool.EnableOSMSummer_ParcBoundaries);
        }
        return osmSummerParcBoundaries;
    }

    @Override
    public boolean isOsmWinterEnabled() {
        if (osmWinter == null) {
            osmWinter = getBoolean(R.bool.EnableOSMWinter);
        }
        return osmWinter;
    }

    @Override
    public boolean isOsmWinterSkiresortsEnabled() {
        if (osmWinterSkiresorts == null) {
            osmWinterSkiresorts = getBoolean(R.bool.EnableOSMWinter_Skiresorts);
        }
        return osmWinterSkiresorts;
    }

    @Override
    public boolean isOsmWinterFreerideEnabled() {
        if (osmWinterFreeride == null) {
            osmWinterFreeride = getBoolean(R.bool.EnableOSMWinter_Freeride);
        }
        return osmWinterFreeride;
    }

    @Override
    public boolean isSwissTopoEnabled() {
        // Swiss topo sub-flags for OSM, park boundaries and hiking ways each read their own
        // resource and do not require isSwissTopoEnabled.
        if (swissTopo == null) {
            swissTopo = getBoolean(R.bool.EnableSwissTopo);
        }
        return swissTopo;
    }

    @Override
    public boolean isSwissTopoOsmEnabled() {
        if (swissTopoOsm == null) {
            swissTopoOsm = getBoolean(R.bool.EnableSwissTopo_OSM);
        }
        return swissTopoOsm;
    }

    @Override
    public boolean isSwissTopoParcBoundariesEnabled() {
        if (swissTopoParcBoundaries == null) {
            swissTopoParcBoundaries = getBoolean(R.bool.EnableSwissTopo_ParcBoundaries);
        }
        return swissTopoParcBoundaries;
    }

    @Override
    public boolean isSwissTopoHikingWaysEnabled() {
        if (swissTopoHikingWays == null) {
            swissTopoHikingWays = getBoolean(R.bool.EnableSwissTopo_HikingWays);
        }
        return swissTopoHikingWays;
    }

    @Override
    public boolean isLimesMapsEnabled() {
        if (limesMaps == null) {
            limesMaps = getBoolean(R.bool.EnableLimesMaps);
        }
        return limesMaps;
    }

    @Override
    public boolean isOutdoorActiveWintermapIncluded() {
        if (includeOutdoorActiveWintermap == null) {
            // True only when both include_oa_wintermap and the winter flag are true. The &&
            // short-circuits, so the winter flag is not read when the resource is false. The
            // combined result is cached in its own field after the first call.
            includeOutdoorActiveWintermap = getBoolean(R.bool.include_oa_wintermap) && isOutdoorActiveWinterEnabled();
        }
        return includeOutdoorActiveWintermap;
    }
}
