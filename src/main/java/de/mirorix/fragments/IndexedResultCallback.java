/*
 * Receives the marker for one route slot. It clears the loading state on the fragment's listener,
 * if there is one, and stores the marker at its fixed index only when it is non-null, so a failure
 * leaves the slot unchanged.
 */
package de.mirorix.fragments;

import de.mirorix.maps.AddressMarker;

class IndexedResultCallback implements MarkerCallback {

  final RoutingFragment fragment;
  private final int index;

  IndexedResultCallback(RoutingFragment fragment, int index) {
    this.fragment = fragment;
    this.index = index;
  }

  @Override
  public void onMarkerReady(AddressMarker marker) {
    if (fragment.listener != null) {
      fragment.listener.setLoading2(false);
    }
    if (marker != null) {
      fragment.setRouteAt(index, marker);
    }
  }
}
