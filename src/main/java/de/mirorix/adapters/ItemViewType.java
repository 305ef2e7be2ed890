/*
 * Lists the row layouts a list can use, each with an integer code for the adapter's view-type
 * mechanism, and maps a TourOrPoi to the layout it needs.
 */
package de.mirorix.adapters;

import de.mirorix.objects.TourOrPoi;

public enum ItemViewType {
    SECTION(0),
    TOUR_OR_POI(1),
    SKI_RESORT(2),
    SNOW_REPORT(3),
    CONDITION(4),
    OFFER(5),
    COMMENT(6),
    GEO_GAME(7);

    private int code;

    ItemViewType(int code) {
        this.code = code;
    }

    /**
     * Returns 8, the number of constants, matching codes 0 to 7.
     */
    public static int count() {
        return values().length;
    }

    /**
     * Unknown codes fall back to TOUR_OR_POI instead of failing; e.g. code 9 yields TOUR_OR_POI.
     */
    public static ItemViewType fromCode(int code) {
        for (ItemViewType type : values()) {
            if (type.getCode() == code) {
                return type;
            }
        }
        return TOUR_OR_POI;
    }

    /**
     * A null poi and any type not listed map to TOUR_OR_POI; ski resorts become SNOW_REPORT only
     * when showSnowReport is set, and UNKNOWN becomes a SECTION header.
     */
    public static ItemViewType fromPoi(TourOrPoi poi, boolean showSnowReport) {
        if (poi == null) {
            return TOUR_OR_POI;
        }
        switch (poi.getType()) {
            case OFFER:
                return OFFER;
            case COMMENT:
                return COMMENT;
            case UNKNOWN:
                return SECTION;
            case SKIRESORT:
                return showSnowReport ? SNOW_REPORT : SKI_RESORT;
            case CONDITION:
                return CONDITION;
            case GEOGAME:
                return GEO_GAME;
            default:
                return TOUR_OR_POI;
        }
    }

    public boolean isSection() {
        return this == SECTION;
    }

    public int getCode() {
        return this.code;
    }
}
