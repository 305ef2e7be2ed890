package de.mirorix.tools;

import de.mirorix.objects.TourOrPoi;

import java.util.ArrayList;
import java.util.Set;

/**
 * Takes the loaded POIs of the content collector: keeps them in the service, starts the proximity
 * watch and hands them to a bound screen.
 */
class CollectorServiceCallback implements CollectorCallback {

    final ContentCollectorService service;

    CollectorServiceCallback(ContentCollectorService service) {
        this.service = service;
    }

    @Override
    public void onError() {
        if (service.listener != null) {
            service.listener.addItems(new java.util.HashSet<TourOrPoi>());
        }
    }

    @Override
    public void onSuccess(Set<TourOrPoi> pois) {
        service.pois = new ArrayList<TourOrPoi>(pois);
        service.markCollected(pois);
        service.startLocationTracking();
        if (service.listener != null) {
            service.listener.addItems(pois);
        }
    }
}
