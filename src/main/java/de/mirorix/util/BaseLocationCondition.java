/*
 * Holds the Location, possibly null, that BoundingBoxCondition and RadiusCondition test in
 * matches().
 */
package de.mirorix.util;

import android.location.Location;

abstract class BaseLocationCondition implements LocationCondition {
    private Location location;

    protected BaseLocationCondition(Location location) {
        this.location = location;
    }

    protected Location getLocation() {
        return location;
    }
}
