/*
 * Single-method hook through which a marker job reports its marker, or null.
 */
package de.mirorix.fragments;

import de.mirorix.maps.AddressMarker;

interface MarkerCallback {
  void onMarkerReady(AddressMarker marker);
}
