/*
 * Once run, wires the map's marker listeners to the activity, using the activity's position marker
 * as the selection.
 */
package de.mirorix.routeguidance;

class MapReadyRunnable implements Runnable {
	final RouteGuidanceActivity activity;

	MapReadyRunnable(RouteGuidanceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.getMap().setupMarkerListeners(activity,
				new CurrentMarkerProvider(this));
	}
}
