/*
 * Handles the station lookup that advanceGame starts. An error releases the game and stops the
 * service. Otherwise proximity alerts are set on the returned POIs, and the first POI becomes the
 * started station shown in the foreground notification.
 */
package de.mirorix.tools;

import de.mirorix.objects.TourOrPoi;

import java.util.Iterator;
import java.util.Set;

class GeoGamingServiceCallback implements CollectorCallback{
    final GeoGamingService service;
    final boolean connecting;
    GeoGamingServiceCallback(GeoGamingService service, boolean connecting){
        this.service = service;
        this.connecting = connecting;
    }

    @Override
    public void onError() {
        service.releaseGame();
        service.stopForeground(true);
        service.stopSelf();
    }

    @Override
    public void onSuccess(Set<TourOrPoi> pois) {
        service.startProximityAlerts(pois);
        Iterator<TourOrPoi> iterator = pois.iterator();
        // An empty result stops the service instead.
        if (iterator.hasNext()){
            service.gameState.startStation(service.stationId);
            service.updateForegroundNotification(iterator.next());
            // advanceGame passes false when it resumes an unanswered station, so onConnecting
            // fires only after a new station was picked.
            if (this.connecting) {
                for (ConnectionStateListener listener : service.listeners) {
                    if (listener != null) {
                        listener.onConnecting();
                    }
                }
            }
        }else{
            service.stopForeground(true);
            service.stopSelf();
        }

    }
}
