/*
 * Returned by RouteGuidanceService.onBind; a bound client casts it and calls getService to reach
 * the service.
 */
package de.mirorix.routeguidance;

import android.os.Binder;

public class RouteGuidanceBinder extends Binder {

	final RouteGuidanceService service;

	public RouteGuidanceBinder(final RouteGuidanceService aService) {
		service = aService;
	}

	public RouteGuidanceService getService() {
		return service;
	}
}
