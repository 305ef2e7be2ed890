package de.mirorix.augmentedreality;

import android.graphics.Bitmap;

/**
 * A struct containing all the data about a marker necessarily for sorting and culling
 */
class MarkerData {
    /** The parent data source */
    final PeakFinderSource owner;
    /** The name of the object */
    public String name;
    /** The latitude of the object, in degrees */
    public double latitude;
    /** The longitude of the object, in degrees */
    public double longitude;
    /** The altitude of the object, in metres */
    public double altitude;
    /** The distance to the object, in metres */
    public float distance;
    /** The bearing angle to the object, in degrees from 0 to 360 */
    public float bearing;
    /** The elevation angle for the object, in degrees from -90 to +90 */
    public float elevationAngle;

    /**
     * Constructor
     * 
     * @param owner The parent data source
     */
    MarkerData(PeakFinderSource owner) {
        // The owner supplies the context and the shared bitmaps used by toMarker.
        this.owner = owner;
    }

    /**
     * Converts the MarkerData to a visible AR marker. An array of floats is required to determine the
     * features of the marker based on distance.
     * 
     * @param searchBounds The search bounds for separate styling for near, medium and far objects
     * @return The visible marker
     */
    public LocationMarker toMarker(float[] searchBounds) {
        Bitmap bmp;
        // Boundary values go to the farther tier. With the default bounds, 29167 m or more is
        // middleground and 77500 m or more is background.
        if (distance >= searchBounds[1]) {
            bmp = owner.backgroundBitmap;
        } else if (distance >= searchBounds[0]) {
            bmp = owner.middlegroundBitmap;
        } else {
            bmp = owner.foregroundBitmap;
        }
        // The altitude is truncated, so 1234.9 is shown as "(1234 m)".
        String title = name.concat(" (" + Integer.toString((int)(altitude)) + " m)");
        return new LocationMarker(owner.context, title, latitude, longitude, altitude, -1, bmp, bearing,
                elevationAngle, distance);
    }
}
