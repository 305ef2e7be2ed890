/*
 * Route load callback: stores the route on the service, closes the view's progress dialog, then
 * pushes the whole route to the view.
 */
package de.mirorix.routeguidance;

class RouteUpdateListener implements RouteLoadCallback {
    final RouteGuidanceService service;

    RouteUpdateListener(RouteGuidanceService service) {
        this.service = service;
    }

    @Override
    public void onRouteLoaded(RouteGuidanceTracker route) {
        service.currentRoute = route;
        if (service.listener != null) {
            service.listener.setNavigating(false);
        }
        service.pushRouteUpdate();
    }
}
