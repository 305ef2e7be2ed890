package de.mirorix.augmentedreality;

import java.util.Comparator;

/**
 * Orders markers nearest first. Equal distances compare as 0.
 */
class DistanceComparator implements Comparator<MarkerData> {
    /** The parent data source */
    final PeakFinderSource owner;

    /**
     * Constructor
     * 
     * @param owner The parent data source
     */
    DistanceComparator(PeakFinderSource owner) {
        this.owner = owner;
    }

    /**
     * Compares two marker data objects based on distance from the viewer
     * 
     * @param o1 The first object
     * @param o2 The second object
     * @return An integer indicating which of the two objects is closer to the viewer
     */
    public int compareDistance(MarkerData o1, MarkerData o2) {
        // Explicit comparisons avoid casting a float difference to int, which would turn 0.4 into
        // 0 and treat unequal distances as equal.
        return (o1.distance < o2.distance) ? -1 : (o1.distance > o2.distance) ? 1 : 0;
    }

    /**
     * Compares two marker data objects based on distance in ascending order
     * 
     * @param o1 The first object
     * @param o2 The second object
     * @return An integer indicating which of the two objects is closer to the viewer
     */
    @Override
    public int compare(MarkerData o1, MarkerData o2) {
        return compareDistance(o1, o2);
    }
}
