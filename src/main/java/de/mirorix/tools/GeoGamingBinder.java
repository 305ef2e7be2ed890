package de.mirorix.tools;

import android.os.Binder;

/**
 * Hands the running {@link GeoGamingService} to bound clients.
 */
public class GeoGamingBinder extends Binder {

    private final GeoGamingService service;

    GeoGamingBinder(GeoGamingService service) {
        this.service = service;
    }

    public GeoGamingService getService() {
        return service;
    }
}
