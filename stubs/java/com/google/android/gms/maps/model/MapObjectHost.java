// Part of the Google Play services maps stand-in: the link from a map object (marker, line, polygon,
// tile overlay) back to the stand-in GoogleMap that holds it. Not part of the real API.
package com.google.android.gms.maps.model;

public interface MapObjectHost {
    /** The object was removed by the app. */
    void onRemoved(Object mapObject);

    /** The marker's info window should be shown. */
    void onShowInfoWindow(Marker marker);

    /** The marker's info window should be hidden. */
    void onHideInfoWindow(Marker marker);

    /** Whether the marker's info window is showing. */
    boolean isInfoWindowShown(Marker marker);
}
