/*
 * Keeps one lazily created tracker that registers GPS and network listeners with the Android
 * LocationManager, passes each incoming fix through the strategy bound to that listener, stores
 * accepted fixes as lastLocation, and forwards them to the map's LocationSource listener and to
 * coarse observers. The requested updates switch between NONE, COARSE (both providers every 300000
 * ms, i.e. five minutes) and FINE (GPS every 1000 ms plus the NMEA geoid tracker), depending on
 * which coarse listeners, fine listeners and map listener are registered. addFineListener also
 * registers the observer as coarse, and removeCoarseListener also removes it from the fine list.
 * The strategies read lastLocation directly when deciding.
 */
package de.mirorix.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.app.location.NmeaGeoidTracker;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.LocationSource.OnLocationChangedListener;

import de.mirorix.application.AppConfig2;
import de.mirorix.application.MyApplication;
import de.mirorix.util.DebugLog;

import java.util.ArrayList;

public class LocationTracker implements LocationSource {

	private static LocationTracker instance = null;

	/**
	 * Only coarseListeners receive fixes; fineListeners just keep the tracker in FINE mode, and
	 * their members also sit in coarseListeners.
	 */
	private ArrayList<LocationObserver> coarseListeners = new ArrayList<LocationObserver>();
	private ArrayList<LocationObserver> fineListeners = new ArrayList<LocationObserver>();

	private LocationListener gpsListener;
	private LocationListener networkListener;

	/**
	 * The GPS strategy; addCoarseListener also uses it to replay the current location.
	 */
	LocationStrategy locationStrategy;

	private LocationManager locationManager = (LocationManager) MyApplication.getAppContext().getSystemService(Context.LOCATION_SERVICE);
	/**
	 * Started in FINE mode; every stored location gets its altitude corrected through it.
	 */
	private NmeaGeoidTracker locationStore = new NmeaGeoidTracker(AppConfig2.isWearableAndroidEnabled());

	private OnLocationChangedListener mapListener;

	private AccuracyTracker smoother = new AccuracyTracker();

	private ObservingMode mode;

	/**
	 * Package-private so both strategies can compare new fixes against it.
	 */
	Location lastLocation;

	/**
	 * Field initializers have already created locationManager and locationStore, which
	 * loadLastKnownLocation needs; no updates are requested until a listener or the map arrives.
	 */
	private LocationTracker() {
		loadLastKnownLocation();
		initStrategies();
		initNetworkListener();

		mode = ObservingMode.NONE;
	}

	/**
	 * Binds a provider listener to one strategy; provider status callbacks are ignored.
	 */
	private LocationListener createListener(final LocationStrategy strategy) {
		return new LocationListener() {

			public void onLocationChanged(Location location) {
				dispatchLocation(strategy, location);
			}

			public void onProviderDisabled(String provider) {
			}

			public void onProviderEnabled(String provider) {
			}

			public void onStatusChanged(String provider, int status, Bundle extras) {
			}
		};
	}

	public static LocationTracker getInstance() {
		if (instance == null) {
			instance = new LocationTracker();
		}
		return instance;
	}

	/**
	 * The fix is stored before forwarding so getLocation returns it inside callbacks; iterating a
	 * copy lets observers add or remove themselves during a callback without a
	 * ConcurrentModificationException.
	 */
	final void dispatchLocation(LocationStrategy strategy, Location location) {
		if (strategy.accept(location)) {
			DebugLog.debug(getClass(), "accepting new location: " + location.getTime() + ", lat/lon: " + location.getLatitude() + "," + location.getLongitude());

			updateLocation(location);

			// dispatch to maplistener
			if (mapListener != null) {
				mapListener.onLocationChanged(location);
			}

			// dispatch to coarse listeners
			for (LocationObserver obs : new ArrayList<LocationObserver>(coarseListeners)) {
				if (obs != null) {
					strategy.notifyListener(obs, location);
				}
			}
		}
	}

	/**
	 * A provider counts only if the device lists it and it is currently enabled.
	 */
	private boolean isProviderAvailable(final String provider) {
		return provider != null && locationManager.getAllProviders() != null && locationManager.getAllProviders().contains(provider)
				&& locationManager.isProviderEnabled(provider);
	}

	private void logState(final String action) {
		DebugLog.info(getClass(),
				"after " + action + ": " + coarseListeners.size() + " coarse listeners, " + fineListeners.size() + " fine listeners, "
				+ (mapListener == null ? "map listener disabled" : "map listener enabled"));
	}

	/**
	 * Prefers the GPS last-known fix and falls back to the network one; the result may still be
	 * null.
	 */
	private void loadLastKnownLocation() {
		Location loc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (loc == null) {
			loc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		updateLocation(loc);
	}

	private void initStrategies() {
		locationStrategy = new ThrottledGpsStrategy(this);
		gpsListener = createListener(locationStrategy);
	}

	private void initNetworkListener() {
		networkListener = createListener(new AccuracyNetworkStrategy(this));
	}

	/**
	 * No-op when already COARSE; removing both listeners first keeps them from being registered
	 * twice, and the geoid store is stopped only when leaving FINE. With no provider enabled the
	 * mode stays as it was, so a later call tries again.
	 */
	private void startCoarseObserving() {
		if (mode != ObservingMode.COARSE) {
			locationManager.removeUpdates(gpsListener);
			locationManager.removeUpdates(networkListener);
			if (mode == ObservingMode.FINE) {
				locationStore.stop(MyApplication.getAppContext());
			}

			final boolean gpsProvider = isGpsEnabled();
			final boolean networkProvider = isNetworkEnabled();

			if (gpsProvider || networkProvider) {
				if (gpsProvider) {
					locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 300000, 0, gpsListener);
				}
				if (networkProvider) {
					locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 300000, 0, networkListener);
				}
				mode = ObservingMode.COARSE;
				DebugLog.debug(getClass(), "started coarse observing");
			} else {
				DebugLog.debug(getClass(), "asked for coarse observing, but no provider is enabled");
			}
		}
	}

	/**
	 * Only the GPS listener is re-registered at 1000 ms; coming from COARSE, the network listener
	 * keeps its five-minute updates. With GPS disabled the mode is unchanged.
	 */
	private void startFineObserving() {
		if (mode != ObservingMode.FINE) {
			locationManager.removeUpdates(gpsListener);
			if (isGpsEnabled()) {
				locationStore.start(MyApplication.getAppContext());
				locationStore.loadStoredFix();

				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, gpsListener);
				mode = ObservingMode.FINE;
				DebugLog.debug(getClass(), "started fine observing");
			} else {
				DebugLog.debug(getClass(), "asked for fine observing, but gps provider is not enabled");
			}
		}
	}

	private void stopObserving() {
		locationManager.removeUpdates(gpsListener);
		locationManager.removeUpdates(networkListener);
		locationStore.stop(MyApplication.getAppContext());
		mode = ObservingMode.NONE;
		DebugLog.debug(getClass(), "stopped observing");
	}

	/**
	 * Public entry that stores a fix without any strategy check and without notifying listeners;
	 * altitude correction and accuracy smoothing run before the fix is stored.
	 */
	public void updateLocation(Location location) {
		locationStore.applyAltitudeFix(location);
		smoother.updateAccuracy(location);
		lastLocation = location;
	}

	/**
	 * Duplicates are ignored. The replay goes through the GPS strategy to every coarse listener,
	 * so it only arrives if the cached fix has the GPS provider and passes the 500 ms throttle.
	 * Coarse observing starts only when neither the map nor a fine listener needs FINE.
	 */
	public void addCoarseListener(LocationObserver listener) {
		if (!coarseListeners.contains(listener)) {
			coarseListeners.add(listener);
		}
		dispatchLocation(locationStrategy, getLocation());
		if (mapListener == null && fineListeners.size() == 0) {
			startCoarseObserving();
		}
		logState("adding coarse listener");
	}

	@Override
	public void activate(OnLocationChangedListener listener) {
		mapListener = listener;

		final Location loc = getLocation();
		if (loc != null) {
			mapListener.onLocationChanged(loc);
		}
		startFineObserving();
		logState("activating map");
	}

	/**
	 * Removing from the fine list first may drop the tracker to COARSE before the empty check
	 * stops it entirely.
	 */
	public void removeCoarseListener(LocationObserver listener) {
		removeFineListener(listener);
		coarseListeners.remove(listener);
		if (coarseListeners.size() == 0 && mapListener == null) {
			stopObserving();
		}
		logState("removing coarse listener");
	}

	public boolean hasLocation() {
		return getLocation() != null;
	}

	/**
	 * Retries the last-known lookup whenever nothing is cached, so the result can still be null.
	 */
	public Location getLocation() {
		if (lastLocation == null) {
			loadLastKnownLocation();
		}
		return lastLocation;
	}

	/**
	 * Registering as coarse first may briefly start COARSE before FINE replaces it. The return
	 * value tells the caller whether GPS was enabled, i.e. whether fine observing could start.
	 */
	public boolean addFineListener(LocationObserver listener) {
		addCoarseListener(listener);
		if (!fineListeners.contains(listener)) {
			fineListeners.add(listener);
		}
		if (fineListeners.size() >= 1) {
			startFineObserving();
		}
		logState("adding fine listener");

		return isGpsEnabled();
	}

	/**
	 * Falls back to the raw GPS last-known fix, which skips the altitude correction and may be
	 * null.
	 */
	public Location getBestLocation() {
		if (lastLocation != null && lastLocation.hasAltitude()) {
			return lastLocation;
		} else {
			return locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		}
	}

	/**
	 * Drops to COARSE only if the listener was actually present, no fine listeners remain and the
	 * map is inactive.
	 */
	public void removeFineListener(LocationObserver listener) {
		if (fineListeners.remove(listener) && fineListeners.size() == 0 && mapListener == null) {
			startCoarseObserving();
		}
		logState("removing fine listener");
	}

	@Override
	public void deactivate() {
		mapListener = null;
		if (coarseListeners.size() > 0) {
			if (fineListeners.size() == 0)
				startCoarseObserving();
		} else
			stopObserving();
		logState("deactivating map");
	}

	public float getAccuracy() {
		return smoother.getAccuracy();
	}

	public boolean isGpsEnabled() {
		return isProviderAvailable(LocationManager.GPS_PROVIDER);
	}

	public boolean isNetworkEnabled() {
		return isProviderAvailable(LocationManager.NETWORK_PROVIDER);
	}
}
