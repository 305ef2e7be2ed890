/*
 * Passes a geocoded address to a routing fragment as one end of a route, converted to
 * RoutingAddress: the route point "A" sets the origin and any other value the destination.
 */
package de.mirorix.fragments;

import android.location.Address;

import de.mirorix.geocoding.AddressListener;
import de.mirorix.objects.RoutingAddress;

class RoutingAddressCallback implements AddressListener {
	final RoutingFragment target;
	final String routePoint;

	RoutingAddressCallback(RoutingFragment target, String routePoint) {
		this.target = target;
		this.routePoint = routePoint;
	}

	@Override
	public void onAddressSelected(Address address) {
		if (routePoint.equals("A")) {
			target.setOrigin(RoutingAddress.convertAddress(address));
		} else {
			target.setDestination(RoutingAddress.convertAddress(address));
		}
	}
}
