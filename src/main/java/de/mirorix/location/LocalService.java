/*
 * Checks each location update against the points of every registered proximity alert. A point
 * close enough is removed from its alert, reported to the alert's listener and, if enabled, shown
 * as a notification. A registration whose alert has no points left unregisters itself. The alert
 * list is created in onCreate, so alerts can be added or removed only after the service has been
 * created.
 */
package de.mirorix.location;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.IBinder;

import de.mirorix.activities.DetailsTabActivity;
import de.mirorix.framework.NotificationHelper;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.util.DebugLog;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Bound service that shows notifications when registered points of interest are reached.
 *
 */
public class LocalService extends Service implements LocationObserver {

	private final LocalServiceBinder binder;

	private CopyOnWriteArrayList<ProximityRegistration> alerts;

	private NotificationManager notificationManager;

	public LocalService() {
		binder = new LocalServiceBinder(this);
	}

	@Override
	public void onAccurateLocation(Location location) {
	}

	private void notifyNearbyPois(Location location, ProximityAlert alert) {
		// Skips the check when the fix lacks accuracy or its error exceeds the alert's
		// maxDistance, which defaults to 150 m.
		if (alert == null || !alert.hasPois() || !location.hasAccuracy() || location.getAccuracy() > alert.getMaxDistance()) {
			return;
		}

		Iterator<TourOrPoi> iterator = alert.getPois().iterator();
		while (iterator.hasNext()) {
			TourOrPoi poi = iterator.next();
			Location poiLocation = new Location("");
			poiLocation.setLatitude(poi.getLatitude());
			poiLocation.setLongitude(poi.getLongitude());
			// The trigger radius grows with the tracker's accuracy: with minDistance 50 and
			// accuracy 20 the radius is max(50, 60) = 60 m.
			if (location.distanceTo(poiLocation) <= Math.max(alert.getMinDistance(), 3f * LocationTracker.getInstance().getAccuracy())) {
				// Removing through the iterator drops the point from the alert's set, so each
				// point triggers only once.
				iterator.remove();
				alert.notifyPoi(poi);
				if (alert.isNotifyEnabled()) {
					showPoiNotification(poi, alert.getNotificationName(), alert.getNotificationIcon());
				}
			}
		}
	}

	/**
	 * Shows a notification for a reached point of interest.
	 *
	 * @param poi Point of interest
	 */
	private void showPoiNotification(TourOrPoi poi, String name, int icon) {
		Intent notificationIntent = new Intent(this, DetailsTabActivity.class);
		notificationIntent.putExtra("ooi", poi);
		notificationIntent.putExtra("headerText", poi.getTitle());

		// The hash of the POI id serves as both request code and notification id, so a repeated
		// POI replaces its earlier notification and pending intent.
		int poiHashCode = poi.getId().hashCode();
		PendingIntent pendingIntent = PendingIntent.getActivity(this, poiHashCode, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		Notification notification = NotificationHelper.createNotificationBuilder(getApplicationContext(), icon)
				.setDefaults(Notification.DEFAULT_ALL)
				.setWhen(System.currentTimeMillis())
				.setAutoCancel(true)
				.setContentTitle(poi.getTitle())
				.setContentText(name)
				.setContentIntent(pendingIntent).build();
		notificationManager.notify(poiHashCode, notification);
	}

	/**
	 * {@inheritDoc}
	 *
	 * Callback that receives active location changes.
	 */
	@Override
	public void onLocationUpdate(Location location) {

		// Synchronizing on the list stops add and remove from running during a pass. The
		// copy-on-write list also lets unregister remove entries while the loop iterates.
		synchronized (alerts) {
			for (ProximityRegistration registration : alerts) {
				notifyNearbyPois(location, registration.getAlert());
				if (!registration.getAlert().hasPois()) {
					registration.unregister();
				}
			}
		}
	}

	public void addAlert(ProximityRegistration proximityRegistration) {
		if (proximityRegistration != null) {
			// A registration without points is unregistered right away instead of being stored.
			if (proximityRegistration.getAlert() != null && proximityRegistration.getAlert().hasPois()) {
				synchronized (alerts) {

					if (!alerts.contains(proximityRegistration)) {
						alerts.add(proximityRegistration);
						DebugLog.debug(getClass(), proximityRegistration.getAlert().getPois().size() + " prepared pois for proximity alert");

						// Subscribes this service to fine location updates each time a new
						// registration is stored.
						LocationTracker.getInstance().addFineListener(this);
					}
				}
			} else {
				proximityRegistration.unregister();
			}
		}
	}

	public void removeAlert(ProximityRegistration proximityRegistration) {
		synchronized (alerts) {
			if (proximityRegistration != null && alerts.contains(proximityRegistration)) {
				alerts.remove(proximityRegistration);
			}
			// Once the last alert is gone, the service removes itself as a coarse listener.
			if (alerts.size() == 0) {
				LocationTracker.getInstance().removeCoarseListener(this);
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		alerts = new CopyOnWriteArrayList<>();
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}

	@Override
	public void onDestroy() {
		LocationTracker.getInstance().removeCoarseListener(this);
		super.onDestroy();
	}

}
