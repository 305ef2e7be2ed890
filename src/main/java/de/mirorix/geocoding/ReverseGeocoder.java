package de.mirorix.geocoding;

import android.location.Address;
import android.location.Location;

/**
 * Interface for reverse geocoders.
 */
public interface ReverseGeocoder {

  /**
   * Get address for a location
   * @param location location to reverse geocode
   * @return address for the location, or null if nothing could be found.
   */
  public Address reverse(Location location);
}
