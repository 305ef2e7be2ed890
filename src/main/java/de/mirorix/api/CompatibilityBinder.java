/*
 * Binder handed to bound clients so they can reach the running CompatibilityService directly.
 */
package de.mirorix.api;

import android.os.Binder;

public class CompatibilityBinder extends Binder {
    final CompatibilityService service;

    public CompatibilityBinder (CompatibilityService service) { this.service = service; }
    
    public CompatibilityService getService () { return service; }
}
