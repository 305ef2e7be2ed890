/*
 * Receives the Address a geocoding lookup settled on.
 */
package de.mirorix.geocoding;

import android.location.Address;

public interface AddressListener {

	public void onAddressSelected(Address address);

}
