package de.mirorix.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.bundles.Tour;
import de.mirorix.geocoding.AddressGeocodingTask;
import de.mirorix.location.LocationTracker;
import de.mirorix.maps.AddressMarker;
import de.mirorix.maps.RouteSummary;
import de.mirorix.maps.RoutingTarget;
import de.mirorix.objects.RoutingAddress;
import de.mirorix.util.LocationConverter;

/**
 * Keeps two routing points, origin at index 0 (A) and destination at index 1 (B), their map
 * markers, and the route computed once both are set. The instance is retained across configuration
 * changes, so tasks and state survive the host being recreated.
 */
public class RoutingFragment extends BaseFragment {

	/**
	 * Geocoder, welcher in einen anderen Thread ausgegliedert wird
	 */
	private AddressGeocodingTask geocoder;

	/**
	 * Markererzeuger für Wegpunkte, welcher in einen anderen Thread ausgegliedert wird
	 */
	private GeocodeTask routeTask;

	/**
	 * Routenberechner, welcher in einen anderen Thread ausgegliedert wird
	 */
	private RouteTask geocodeTask;

	/**
	 * Attribute
	 */
	private RoutingAddress[] addresses;

    Tour tour;

	/**
	 * Eine Liste der Addressen welche als Marker dargestellt werden. A <-> [0]; B <-> [1]
	 */
	private AddressMarker[] routes;

	/**
	 * Handler for this event
	 */
	RoutingCallbacks listener;

	/**
	 * Die berechnete Route. Kann <code>null</code> sein.
	 */
	RouteSummary route;

	/**
	 * Gibt an, ob bereits ein Wegpunkt gesetzt wurde
	 */
	private boolean routeStarted;

	/**
	 * Cancels all tasks in queue
	 */
	private void cancelTasks() {
		// Detaching callbacks keeps results of superseded requests from reaching this fragment;
		// the tasks themselves are not stopped here.
		if (geocoder != null) {
			geocoder.setListener(null);
			geocoder = null;
		}

		if (routeTask != null) {
			routeTask.detachCallback();
			routeTask = null;
		}

		if (geocodeTask != null) {
			geocodeTask.detachCallback();
			geocodeTask = null;
		}

		if (listener != null)
			listener.setLoading2(false);
	}

    /**
     * Setzt die aktuelle Position als Startpunkt (Punkt A) für die Streckenberechnung, sofern diese
     * Initial noch nicht gesetzt wurde. Sollte eine Strecke oder ein Endpunkt gesetzt sein, so
     * passiert nichts.
     */
    private void useCurrentLocation() {
        // Runs only before any waypoint was set. setWaypoint marks the route as started even when
        // it clears a point.
        if (!routeStarted && LocationTracker.getInstance().hasLocation()) {
            final RoutingAddress address = LocationConverter.locationToRoutingAddress(LocationTracker.getInstance().getLocation());
            address.setFeatureName(getString(R.string.Aktuelle_Position));
            setOrigin(address);
        }
    }

	/**
	 * Setzt an eine Zielposition eine neue Position
	 * 
	 * @param indexToSet
	 *            Index der zu setzenden Position
	 * @param addressToSet
	 *            Die neue Position
	 * @param iconName
	 *            Name des Icon
	 */
	private void setWaypoint(final int indexToSet, final RoutingAddress addressToSet,
			final String iconName) {
		// direkte Icon-Repräsentation anfordern
		routeStarted = true;
		// Earlier marker and route requests are dropped first so that only the newest point
		// produces results, and any previous route is discarded.
		cancelTasks();

		route = null;
		addresses[indexToSet] = addressToSet;

		if (addressToSet != null) {
			final IndexedResultCallback callback = new IndexedResultCallback(this, indexToSet);

			// Marker für den Wegpunkt erzeugen
			routeTask = new GeocodeTask(this, getActivity(), callback);
			routeTask.runOnPool(new RoutingTarget[] { new RoutingTarget(addresses[indexToSet], iconName) });

			if (listener != null)
				listener.setLoading2(true);

		} else {
			// Clearing a point removes its marker and reports that there is no route.
			setRouteAt(indexToSet, null);
			if (listener != null)
				listener.onRouteFound(null);
		}
	}

	/**
	 * @return the route
	 */
	public RouteSummary getRoute() {
		return route;
	}

	/**
	 * Legt den Routenmarker bzw. die Position für Marker fest
	 * 
	 * @param index
	 *            Index des Koordinaten-Arrays
	 * @param route
	 *            Routenmarker bzw. Position
	 */
	public void setRouteAt(final int index, final AddressMarker route) {
		routes[index] = route;

		if (listener != null)
			listener.onMarkersUpdated(routes);

		// A route is requested only when both origin and destination are set. Each marker update
		// then starts a new calculation.
		if (addresses[0] != null && addresses[1] != null) {
			if (listener != null)
				listener.setLoading2(true);

			final MapSetupListener callback = new MapSetupListener(this);

			// abstrakte Route innerhalb der Strecke erzeugen
			geocodeTask = new RouteTask(this, tour, callback);
			geocodeTask.runOnPool(addresses);
		}
	}

	/**
	 * Fügt eine neue Adresse hinzu.
	 */
	public void setAddress(final RoutingAddress address) {
		// The first address fills the origin; every later one replaces the destination.
		if (addresses[0] == null) {
			setOrigin(address);
		} else {
			setDestination(address);
		}
	}

	/**
	 * Startet die Geokodierung von <code>label</code>.
	 */
	public void geocode(final String address, final String label) {
		if (listener != null) {
			listener.setLoading2(false);
		}

		final RoutingAddressCallback callback = new RoutingAddressCallback(this, address);
		geocoder = new AddressGeocodingTask(getBaseActivity(), callback);
		geocoder.runOnPool(new String[] { label });
	}

	/**
	 * Legt die Zieladresse für die Streckenberechnung fest
	 * 
	 * @param address
	 *            Die festzulegende Zielladresse.
	 */
	public void setDestination(final RoutingAddress address) {
		setWaypoint(1, address, "B");
	}

	/**
	 * Legt die Startposition für die Streckenberechnung fest
	 * 
	 * @param address
	 *            Die festzulegende Startposition.
	 */
	public void setOrigin(final RoutingAddress address) {
		setWaypoint(0, address, "A");
	}

	/**
	 * Verbindet das Fragment mit der Activity, welche die Callbacks implementieren muss
	 */
	@Override
	public void onAttach(final Context activity) {
		super.onAttach(activity);

		// Verbindung zu Activity aufbauen
		try {
			// The host activity must implement RoutingCallbacks, otherwise attaching fails.
			listener = (RoutingCallbacks) activity;
		} catch (final ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement AToBRoutingListener");
		}
	}

	/**
	 * Erzeugt eine neue Instanz
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);

		// Daten erzeugen
		addresses = new RoutingAddress[2];
		routes = new AddressMarker[2];
		routeStarted = false;

        tour = (Tour) getArguments().getParcelable("tour");
	}

	/**
	 * Entfernt die Activity
	 */
	@Override
	public void onDetach() {
		listener = null;

		super.onDetach();
	}

	/**
	 * @return true wenn eine festgelegte Aktion gerade ausgeführt wird.
	 */
	public boolean isBusy() {
		return (geocoder != null && geocoder.getStatus() == AsyncTask.Status.RUNNING)
				|| (routeTask != null && routeTask.getStatus() == AsyncTask.Status.RUNNING)
				|| (geocodeTask != null && geocodeTask.getStatus() == AsyncTask.Status.RUNNING);
	}

	/**
	 * Erzeugt neue Route, bzw. Markierung der Marker
	 */
	public void updateListener() {
		// Re-sends markers and route to the host, for example after it was recreated, and first
		// tries the current location as origin.
		if (listener != null) {
			useCurrentLocation();
			listener.onMarkersUpdated(routes);
			listener.onRouteFound(route);
		}
	}

}
