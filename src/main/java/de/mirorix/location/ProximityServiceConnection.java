/*
 * Binds a ProximityAlert to LocalService. When the connection is made, it adds itself to the
 * service. unregister removes it from the service and unbinds.
 */
package de.mirorix.location;

import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.ServiceConnection;
import android.os.IBinder;

public class ProximityServiceConnection implements ServiceConnection,
		ProximityRegistration {

	private LocalService service;

	private ProximityAlert alert;

	private ContextWrapper context;

	private boolean bound;

	private boolean unregisterPending;

	public ProximityServiceConnection(ContextWrapper context,
			ProximityAlert alert) {

		this.context = context;
		this.alert = alert;
		bound = false;
	}

	@Override
	public void unregister() {
		// Unregistering before the connection is made takes effect once it connects; twice does nothing.
		if (bound) {
			service.removeAlert(this);
			context.unbindService(this);
			bound = false;
		} else {
			unregisterPending = true;
		}
	}

	@Override
	public ProximityAlert getAlert() {
		return alert;
	}

	public boolean isBound() {
		return bound;
	}

	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		this.service = ((LocalServiceBinder) service).getService();
		if (unregisterPending) {
			unregisterPending = false;
			context.unbindService(this);
			return;
		}
		// bound is set before addAlert because addAlert calls unregister at once for an alert
		// without points, and unregister must see bound true to remove and unbind.
		bound = true;
		this.service.addAlert(this);
	}

	@Override
	public void onServiceDisconnected(ComponentName arg0) {
		bound = false;
		// Clears bound first, so a later unregister only marks itself pending instead of unbinding
		// again.
		service.removeAlert(this);
	}
}
