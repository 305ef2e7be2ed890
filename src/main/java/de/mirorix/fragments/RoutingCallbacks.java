/*
 * Callbacks through which the routing screen reports query edits, named and picked addresses,
 * updated markers, a found route, a reset, and its loading state.
 */
package de.mirorix.fragments;

import de.mirorix.maps.AddressMarker;
import de.mirorix.maps.RouteSummary;
import de.mirorix.objects.RoutingAddress;

public interface RoutingCallbacks {
  void onQueryChanged(String query);

  void onAddressNamed(RoutingAddress address, String name);

  void onAddressPicked(RoutingAddress address);

  void onMarkersUpdated(AddressMarker[] markers);

  void onRouteFound(RouteSummary route);

  void onReset();

  void setLoading2(boolean loading);
}
