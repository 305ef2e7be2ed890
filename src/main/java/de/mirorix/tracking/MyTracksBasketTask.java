/*
 * Runnable that, when run, adds the service's track to the basket store obtained for that same
 * service, filed under BasketType.MYTRACKS.
 */
package de.mirorix.tracking;

import de.mirorix.api.BasketHelper;
import de.mirorix.objects.BasketType;
import de.mirorix.objects.TourOrPoi;

class MyTracksBasketTask implements Runnable {
    final TrackRecorderService service;

    MyTracksBasketTask(TrackRecorderService service) {
        this.service = service;
    }

    @Override
    public void run() {
        // The track field is read when run executes, not when the task is built, and the cast
        // throws ClassCastException unless it is a TourOrPoi.
        BasketHelper.getBasketStore(service).addToBasket((TourOrPoi) service.track, BasketType.MYTRACKS);
    }
}
