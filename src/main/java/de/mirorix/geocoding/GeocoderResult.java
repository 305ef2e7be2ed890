/*
 * Holds one POI geocoding hit. getAddress builds a new Address with y as latitude, x as longitude,
 * the title as feature name and the address text as thoroughfare.
 */
package de.mirorix.geocoding;

import android.location.Address;

import de.mirorix.framework.OAModel;

import java.util.Locale;

@OAModel
class GeocoderResult {
	
	private String address;
	private String id;
	private String title;
	private double x;
	private double y;

	public Address getAddress() {
		Address address = new Address(Locale.getDefault());
		address.setFeatureName(title);
		address.setThoroughfare(this.address);
		address.setLatitude(y);
		address.setLongitude(x);
		return address;
	}
	
	public String getId() {
		return id;
	}
}
