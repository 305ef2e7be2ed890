/*
 * Connects RouteGuidanceActivity to RouteGuidanceService. On connect it stores the service on the
 * activity and registers the activity as the service's map view. It then syncs the progress dialog
 * with the route calculation and pushes the current route. Launches from the notification stop
 * there. Otherwise it starts guidance with the intent's guidanceinput bundle, or, if tracking
 * already runs, may ask through dialog 103 before replacing it. On disconnect the activity's
 * service reference is cleared.
 */
package de.mirorix.routeguidance;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import de.mirorix.alpregio.Emsland.R;

public class GuidanceServiceConnection implements ServiceConnection {

	final RouteGuidanceActivity activity;

	public GuidanceServiceConnection(final RouteGuidanceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onServiceConnected(final ComponentName name, final IBinder binder) {
		activity.service = ((RouteGuidanceBinder) binder).getService();

		// register listener
		activity.service.setListener(activity);
		activity.setNavigating(activity.service.isRouteCalculating());
        activity.service.pushRouteUpdate();

        if (activity.getIntent().getBooleanExtra(
                "fromNotification", false)) {
            return;
        }

		final Bundle bundle = activity.getIntent().getBundleExtra("guidanceinput");
		if (!activity.service.isTracking()) {
			// no guidance active yet
			activity.service.startRouteGuidance(bundle);
			activity.setNavigating(activity.service.isRouteCalculating());
            activity.service.pushRouteUpdate();

		} else {
			final RouteData input = RouteData.fromBundle(bundle);
			// Dialog 103 appears when the new input has no tour id, the service has no route, or
			// the two tour ids differ; a matching tour id resumes silently without a dialog.
			if (!input.hasTourId() || !activity.service.hasRoute()
                    || !input.getTourId().equals(activity.service.getRouteId())) {
                activity.showDialogWithButtons(103, 0,
                        R.string.Die_aktuelle_Navigation_wird_beendet__Wirklich_fortfahren_,
                        R.string.Ja, R.string.Abbrechen, true);
			}
		}
	}

	@Override
	public void onServiceDisconnected(final ComponentName name) {
		activity.service = null;
	}

}
