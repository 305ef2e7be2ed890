package de.mirorix.location;

import de.mirorix.objects.TourOrPoi;

import java.util.Set;

/**
 * Holds the points to watch and the notification settings. LocalService removes points from the
 * given set as they are reached.
 */
public class ProximityAlert {

	private Set<TourOrPoi> pois;

	private PoiListener listener;

	/**
	 * Name of notification
	 */
	private String name;

	/**
	 * Icon of notification
	 */
	private int notificationIcon;

	/**
	 * Minimum distance in meters to trigger notification
	 */
	private int minDistance;

	/**
	 * Maximum tolerable location error in meters to trigger notification
	 */
	private int maxDistance;

	/**
	 * Whether default popups should be shown
	 */
	private boolean notifyEnabled;

	/**
	 * @param pois Points to consider
	 */
	public ProximityAlert(Set<TourOrPoi> pois) {

		// The set is stored as given, not copied, so the caller sees reached points disappear.
		this.pois = pois;
		// Defaults: 150 m maximum location error, 50 m minimum trigger radius, notifications on.
		maxDistance = 150;
		minDistance = 50;
		notifyEnabled = true;
	}

	/**
	 * Turns off only the system notification. The listener is still called.
	 */
	public void disable() {
		notifyEnabled = false;
	}

	public void setNotificationIcon(int notificationIcon) {
		this.notificationIcon = notificationIcon;
	}

	public void setListener(PoiListener listener) {
		this.listener = listener;
	}

	public void notifyPoi(TourOrPoi mPoi) {
		if (listener != null) {
			listener.onPoiReached(mPoi);
		}
	}

	public void setNotificationName(String name) {
		this.name = name;
	}

	public void setMinDistance(int minDistance) {
		this.minDistance = minDistance;
	}

	public boolean hasPois() {

		// Null and empty sets both count as having no points.
		return pois != null && pois.size() > 0;
	}

	public Set<TourOrPoi> getPois() {
		return pois;
	}

	public int getMaxDistance() {
		return maxDistance;
	}

	public int getMinDistance() {
		return minDistance;
	}

	public String getNotificationName() {
		return name;
	}

	public int getNotificationIcon() {
		return notificationIcon;
	}

	public boolean isNotifyEnabled() {
		return notifyEnabled;
	}
}
