package de.mirorix.routeguidance;

import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import de.mirorix.util.Distance;

import java.util.ArrayList;

/**
 * This interface provides methods implemented by views displaying maps with additional route
 * information.
 */
public interface RouteMapView {
    /**
     * Indicates whether the view is visible or not.
     * @return
     *      {@code true} if the view is visible, otherwise {@code false}.
     */
    boolean isVisible();

    /**
     * Informs the view about a changes of the navigation information.
     */
    void refresh();

    /**
     * Shows a status information.
     *
     * @param remaining
     *      The remaining {@link Distance} to the next waypoint.
     */
    void showInfo(Distance remaining);

    /**
     * Shows a navigation alert.
     *
     * @param message
     *      The message to display on the alert page.
     */
    void showAlert(Distance message);

    /**
     * Sets the current turn direction represented by the given enumerated {@link TurnDirection}.
     *
     * @param direction
     *      An enumerated {@link TurnDirection} defining the direction.
     */
    void setTurnDirection(TurnDirection direction);

    /**
     * Shows a turn direction to instruct the user to the next navigation action.
     *
     * @param direction
     *      An enumerated {@link TurnDirection} defining the turn direction.
     */
    void showTurnIcon(TurnDirection direction);

    /**
     * Shows the statistics of the route.
     *
     * @param stats
     *      The {@link RouteStatistics} instance which defines the data which will be presented.
     */
    void showStatistics(RouteStatistics stats);

    /**
     * Adds a marker to the map using a given {@link MarkerOptions} object.
     *
     * @param marker
     *      The {@link MarkerOptions} object defining the marker.
     */
    void addMarker(MarkerOptions marker);

    /**
     * Declares whether a navigation service is in use or not.
     *
     * @param navigating
     *      {@code true} if the user is currently using the navigation service, otherwise {@code
     *      false}.
     */
    void setNavigating(boolean navigating);

    /**
     * Shows a notice on the map.
     *
     * @param notice
     *      The notice to display.
     */
    void showNotice(Distance notice);

    /**
     * Removes previously added overlaying data from the map.
     */
    void clearOverlays();

    /**
     * Removes previously added data from the map.
     */
    void clearMap();

    /**
     * Adds a route line to the map, which can be passed as {@link PolylineOptions} object.
     *
     * @param route
     *      The route line to add to the map.
     */
    void addRouteLine(PolylineOptions route);

    /**
     * Adds a track line to the map, which can be passed as {@link PolylineOptions} object.
     *
     * @param track
     *      The track line to add to the map.
     */
    void addTrackLine(PolylineOptions track);

    /**
     * Adds a line to the map, which can be passed as {@link PolylineOptions} object.
     *
     * @param line
     *      The line to add to the map.
     */
    void addPolyline(PolylineOptions line);

    /**
     * Adds multiple markers to the map, which can be passed as an {@link ArrayList} of
     * {@link MarkerOptions}.
     *
     * @param markers
     *      A list of markers to add to the map.
     */
    void addMarkers(ArrayList<MarkerOptions> markers);
}
