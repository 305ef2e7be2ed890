/*
 * Turns a sort mode name, or the app's preselected mode index when no name is given, into a
 * TourSortOption. resolveSort tests the tracker's current location, or null, against a bounding
 * box when setFilter has stored bounds, and against a radius otherwise.
 */
package de.mirorix.util;

import android.location.Location;

import de.mirorix.application.AppConfig2;
import de.mirorix.fragments.TourSortOption;
import de.mirorix.location.LocationTracker;

import java.util.Locale;

/**
 * Converts a string into an Android-sort parameter.
 * Text must match a value from the SortMode enumeration.
 */
public class SortConfig {
    private String[] filterBounds;
    private SortMode mode;

    public SortConfig(String modeString) {
        if (modeString != null) {
            // Matching is by the upper-cased enum name, so "distance" gives DISTANCE; a name that
            // matches no constant makes valueOf throw IllegalArgumentException.
            mode = SortMode.valueOf(modeString.toUpperCase(Locale.GERMAN));
        } else {
            mode = SortMode.fromOrdinal(AppConfig2.getPreselectedListItem());
        }
    }

    public TourSortOption resolveSort() {
        Location location = null;
        BaseLocationCondition condition;

        if (LocationTracker.getInstance().hasLocation()) {
            location = LocationTracker.getInstance().getLocation();
        }

        if (filterBounds != null) { // West,South,East,North
            condition = new BoundingBoxCondition(location, filterBounds);
        } else {
            condition = new RadiusCondition(location);
        }

        return mode != null ? mode.resolve(condition) : TourSortOption.ALPHABET;
    }

    public void setFilter(String filter) {
           if (filter != null) {
            filterBounds = filter.split(",");
            // A filter with fewer than four parts, such as "7,52,8", is dropped; a null filter
            // keeps any earlier bounds.
            if (filterBounds != null && filterBounds.length < 4) {
                filterBounds = null;
            }
        }
    }
}
