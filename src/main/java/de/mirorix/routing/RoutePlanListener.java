/*
 * Callbacks for a changed route and for a cleared route.
 */
package de.mirorix.routing;

public interface RoutePlanListener {

    void onRouteChanged();

    void onRouteCleared();
}
