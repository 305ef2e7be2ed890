/*
 * Built either from a geocoder Address or from a Parcel, and keeps coordinates plus a display
 * name. The location can be checked for a valid range, written as a longitude-first coordinate
 * string, or turned into a RoutingAddress.
 */
package de.mirorix.bundles;

import android.location.Address;
import android.os.Parcel;
import android.os.Parcelable;

import de.mirorix.objects.RoutingAddress;

import java.util.Locale;

/**
 * Class: MapLocation
 * 
 * A bundle holding a location's coordinates and name, so that it can be
 * parcelled.
 */
public class MapLocation implements Parcelable {

	private double latitude;
	private double longitude;
	private String name;

	public MapLocation(Address addr) {
		this.latitude = addr.getLatitude();
		this.longitude = addr.getLongitude();
		// With no feature name, the name falls back to the coordinates, for example latitude 52.5
		// and longitude 13.4 give "52.5,13.4".
		if ((addr.getFeatureName() != null)
				&& !addr.getFeatureName().equals("")) {
			this.name = addr.getFeatureName();
		} else {
			this.name = latitude + "," + longitude;
		}
	}

	MapLocation(Parcel source) {
		this.latitude = source.readDouble();
		this.longitude = source.readDouble();
		this.name = source.readString();
	}

	/**
	 * Bounds are inclusive: ±90 for latitude and ±180 for longitude.
	 */
	public boolean isValid() {
		return (this.latitude >= -90 && this.latitude <= 90
				&& this.longitude >= -180 && this.longitude <= 180);
	}

	public String toCoordinateString() {
		// Longitude comes first, for example "13.4,52.5". This is the reverse of the fallback
		// name's order.
		return this.longitude + "," + this.latitude;
	}

	public String getName() {
		return this.name;
	}

	public RoutingAddress toRoutingAddress() {
		// Uses the default locale and marks the address as needing an update. The name is not
		// carried over.
		RoutingAddress result = new RoutingAddress(Locale.getDefault());
		result.setLatitude(this.latitude);
		result.setLongitude(this.longitude);
		result.setNeedsUpdate(true);

		return result;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeDouble(this.latitude);
		dest.writeDouble(this.longitude);
		dest.writeString(this.name);
	}

	public static final Parcelable.Creator<MapLocation> CREATOR = new MapLocationCreator();
}
