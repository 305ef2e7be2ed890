/*
 * Gives any location that passes the UtmCoordinate latitude and longitude checks an Address whose
 * feature name is the formatted coordinates, carrying the same latitude and longitude.
 */
package de.mirorix.geocoding;

import android.location.Address;
import android.location.Location;

import de.mirorix.location.CoordinateFormatter;
import de.mirorix.location.UtmCoordinate;

import java.util.Locale;

public class CoordinateReverseGeocoder implements ReverseGeocoder {

  /* ReverseGeocoder implementation */

  @Override
  public Address reverse(Location location) {
    // Stays null when either coordinate fails the range check, so callers see no result for such
    // locations.
    Address address = null;
    double lat = location.getLatitude();
    double lon = location.getLongitude();
    if (UtmCoordinate.isValidLatitude(lat) && UtmCoordinate.isValidLongitude(lon)) {
        address = new Address(Locale.getDefault());
        address.setFeatureName(CoordinateFormatter.formatCoordinates(lat, lon));
        address.setLatitude(lat);
        address.setLongitude(lon);
    }
    return address;
  }

}
