/*
 * Stores a finished route summary on the routing fragment. If a listener is attached, it also
 * turns off its second loading indicator and passes the summary on.
 */
package de.mirorix.fragments;

import de.mirorix.maps.RouteSummary;

class MapSetupListener implements RouteCallback {
    final RoutingFragment fragment;

    MapSetupListener(RoutingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRouteReady(RouteSummary summary) {
        fragment.route = summary;
        if (fragment.listener != null) {
            fragment.listener.setLoading2(false);
            fragment.listener.onRouteFound(summary);
        }
    }
}
