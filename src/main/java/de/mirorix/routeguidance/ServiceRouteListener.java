/*
 * Position update callback that hands each result, null included, to
 * RouteGuidanceService.updateRoute.
 */
package de.mirorix.routeguidance;

class ServiceRouteListener implements PositionUpdateCallback {

    final RouteGuidanceService service;

    ServiceRouteListener(RouteGuidanceService service) {
        this.service = service;
    }

    @Override
    public void onPositionUpdated(RouteGuidanceTracker route) {
        service.updateRoute(route);
    }
}
