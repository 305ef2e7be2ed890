/*
 * Static conversions between Location, LatLng, Address and RoutingAddress that copy only latitude
 * and longitude; other fields such as accuracy or time are left unset.
 */
package de.mirorix.util;

import android.location.Address;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

import de.mirorix.objects.RoutingAddress;

import java.util.Locale;

public class LocationConverter {
    public static Location toLocation(LatLng point) {
        // Both Location builders use the provider name "result".
        Location location = new Location("result");

        location.setLatitude(point.latitude);
        location.setLongitude(point.longitude);

        return location;
    }

    public static LatLng addressToLatLng(Address address) {
        return new LatLng(address.getLatitude(), address.getLongitude());
    }

    public static LatLng locationToLatLng(Location location) {
        return new LatLng(location.getLatitude(), location.getLongitude());
    }

    public static Location addressToLocation(Address address) {
        Location location = new Location("result");

        location.setLatitude(address.getLatitude());
        location.setLongitude(address.getLongitude());

        return location;
    }

    public static RoutingAddress locationToRoutingAddress(Location location) {
        // The RoutingAddress is created for the device's default locale; only its coordinates are
        // filled in here.
        RoutingAddress address = new RoutingAddress(Locale.getDefault());

        address.setLatitude(location.getLatitude());
        address.setLongitude(location.getLongitude());

        return address;
    }
}
