/*
 * Matches when the location lies inside a box given as West, South, East, North strings, with the
 * edges included; with no location it never matches.
 */
package de.mirorix.util;

import android.location.Location;

class BoundingBoxCondition extends BaseLocationCondition {
    private String[] bounds;

    public BoundingBoxCondition(Location location, String[] bounds) {
        super(location);
        this.bounds = bounds;
    }

    @Override
    public boolean matches() {
        boolean match = false;
        if (getLocation() != null) {
            // For bounds 7,52,8,53, a location at longitude 7.5, latitude 52.5 matches; each
            // string must parse as a double or Double.valueOf throws NumberFormatException.
            double west = Double.valueOf(bounds[0]);
            double south = Double.valueOf(bounds[1]);
            double east = Double.valueOf(bounds[2]);
            double north = Double.valueOf(bounds[3]);
            match = getLocation().getLongitude() >= west && getLocation().getLongitude() <= east &&//
                getLocation().getLatitude() <= north && getLocation().getLatitude() >= south;
        }
        return match;
    }
}
