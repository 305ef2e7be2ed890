package de.mirorix.fragments;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.maps.model.Marker;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.maps.MarkerAction;

/**
 * Eine Abwandlung des MapMarkerFragment, welches die Anzeige eines Kontextmenüs für Marker
 * aktiviert.
 * 
 */
public class MarkerMenuFragment extends MapMarkerFragment {

	/**
	 * Erzeugt ein neues MarkerMenuFragment
	 */
	public static MarkerMenuFragment newInstance(final Bundle arguments) {
		final MarkerMenuFragment fragment = new MarkerMenuFragment();
		fragment.setArguments(arguments);

		return fragment;
	}

	// callback for the routing
	RoutingListener listener;

	/**
	 * Liefert die Einträge des Kontextmenüs für einen Marker
	 */
	@Override
	public MarkerAction[] getMarkerActions(final Marker marker) {
		// Offers a single entry that turns the marker into a routing waypoint.
		return new MarkerAction[] {
				new MarkerAction(getString(R.string.Als_Wegpunkt_verwenden), new MarkerMenuAction(this, marker)) };
	}

	/**
	 * Übernimmt die Activity als Listener, sofern sie RoutingListener implementiert
	 */
	@Override
	public void onAttach(final Context activity) {
		super.onAttach(activity);

		// The host is optional. Without RoutingListener the menu entry does nothing when run.
		if (activity instanceof RoutingListener) {
			listener = (RoutingListener) activity;
		}
	}

	/**
	 * Beenden des Fragments
	 */
	@Override
	public void onDetach() {
		listener = null;

		super.onDetach();
	}

}
