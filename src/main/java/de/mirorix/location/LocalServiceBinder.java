package de.mirorix.location;

import android.os.Binder;

/**
 * Server-side component of bound service.
 *
 */
public class LocalServiceBinder extends Binder {

	/**
	 * Service that provides the binder.
	 */
	final LocalService service;

	/**
	 * @param service
	 *            Service that provides the binder.
	 */
	public LocalServiceBinder(LocalService service) {
		super();
		this.service = service;
	}

	/**
	 * @return Service that provides the binder.
	 */
	public LocalService getService() {
		return service;
	}

}
