package de.mirorix.fragments;

import android.location.Address;

/**
 * Must be implemented by the host activity of LocationSelectionFragment; onAttach enforces this.
 */
public interface LocationSelectionListener {
	/**
	 * Wird aufgerufen, wenn die Auswahl über die Karte geöffnet werden soll.
	 */
	public void clearRoute();

	/**
	 * Liefert an den Listener die Adresse, egal ob manuell oder über aktuelle Position ermittelt.
	 *
	 * @param address Ausgewählte Adresse.
	 */
	public void onAddressSelected(Address address);
}
