/*
 * Receives a computed route summary, or null when none was produced.
 */
package de.mirorix.fragments;

import de.mirorix.maps.RouteSummary;

interface RouteCallback {
  void onRouteReady(RouteSummary route);
}
