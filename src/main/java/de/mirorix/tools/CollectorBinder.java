package de.mirorix.tools;

import android.os.Binder;

/**
 * Hands the running {@link ContentCollectorService} to bound clients.
 */
class CollectorBinder extends Binder {

    private final ContentCollectorService service;

    CollectorBinder(ContentCollectorService service) {
        this.service = service;
    }

    ContentCollectorService getService() {
        return service;
    }
}
