package de.mirorix.geocoding;

import android.content.Context;
import android.location.Address;
import android.location.Location;

import de.mirorix.util.LocationConverter;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Chainable reverse geocoder that implements the Chain of responsibility
 * pattern.
 */
public class ChainedGeocoder implements ReverseGeocoder {

  private ArrayList<ReverseGeocoder> geocoders;

  /**
   * Instantiate examplary geocoder chain
   * @param context providing the current context
   */
  public ChainedGeocoder(Context context) {
    // Order matters. The coordinate fallback always answers for valid coordinates, so it must stay
    // last.
    geocoders = new ArrayList<ReverseGeocoder>();
    geocoders.add(new GoogleGeocoder(context));
    geocoders.add(new NominatimGeocoder());
    geocoders.add(new PoiReverseGeocoder(context));
    geocoders.add(new CoordinateReverseGeocoder());
  }

  /**
   * Check whether the address is accurate enough for the location.
   */
  private static boolean isAccurate(Address address, Location location) {
    if (address == null) {
      return false;
    } else {
      // A null feature name counts as named.
      return LocationConverter.addressToLocation(address).distanceTo(location) <= 50
          && (address.getFeatureName() == null || !address.getFeatureName().startsWith("Unnamed "));
    }
  }

  /* ReverseGeocoder implementation */

  @Override
  public Address reverse(Location location) {
    Address address = null;
    Iterator<ReverseGeocoder> iterator = geocoders.iterator();
    // Stops at the first address within 50 of the location whose name does not start with "Unnamed
    // ". If none qualifies, the last geocoder's answer is returned as is, possibly null or
    // inaccurate.
    while (!isAccurate(address, location) && iterator.hasNext()) {
      ReverseGeocoder geocoder = iterator.next();
      address = geocoder.reverse(location);
    }
    return address;
  }
}
