package de.mirorix.geocoding;

import android.location.Address;

import java.util.List;

/**
 * Interface for forward (text) geocoders.
 */
public interface ForwardGeocoder {
  
  /**
   * Get a list of addresses for a given query.
   * @param query the query string to use
   * @return a list of addresses corresponding to the query, or null if the query failed.
   */
  public List<Address> search(String query);
}
