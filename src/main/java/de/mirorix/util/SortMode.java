/*
 * Lists the sort modes a configuration can name and maps each one to a TourSortOption; two modes
 * choose between distance and a fallback by asking a LocationCondition.
 */
package de.mirorix.util;

import de.mirorix.fragments.TourSortOption;

/**
 * A switch containing all available sort modes.
 * <p>
 * Edit this if you want to introduce new sort modes.
 */
public enum SortMode {
    /**
     * fromOrdinal indexes values(), so these constants must keep their order for stored mode
     * numbers to keep their meaning.
     */
    DISTANCEORRANK, // 0 - rank w/o coordinates, otherwise distance
    ALPHABET, // 1 - alphabetically
    RANKING, // 2 - rank
    DISTANCE, // 3 - distance
    LENGTH, // 4 - length
    DISTANCEORALPHABET, // 5 - alphabet w/o coordinates, otherwise distance
    DATE; // 6 - time stamp

    public static SortMode fromOrdinal(int value) {
        if (value < 0 || value >= SortMode.values().length) {
            // Out-of-range numbers such as -1 or 7 fall back to index 1, which is ALPHABET.
            value = 1;
        }
        return SortMode.values()[value];
    }

    public TourSortOption resolve(LocationCondition condition) {
        TourSortOption sort;

        switch (this) {
            case DISTANCE:
                sort = TourSortOption.DISTANCE;
                break;
            case LENGTH:
                sort = TourSortOption.LENGTH;
                break;
            case RANKING:
                sort = TourSortOption.RANKING;
                break;
            case ALPHABET:
                sort = TourSortOption.ALPHABET;
                break;
            case DATE:
                sort = TourSortOption.DATE;
                break;
            case DISTANCEORALPHABET:
                // The condition is evaluated only for the two combined modes, so the fixed modes
                // never depend on the location.
                if (condition.matches()) {
                    sort = TourSortOption.DISTANCE;
                } else {
                    sort = TourSortOption.ALPHABET;
                }
                break;
            case DISTANCEORRANK:
                if (condition.matches()) {
                    sort = TourSortOption.DISTANCE;
                } else {
                    sort = TourSortOption.RANKING;
                }
                break;
            default:
                sort = TourSortOption.ALPHABET;
        }
        return sort;
    }
}
