/*
 * A crossing point that can be passed in a Parcel. getLocation uses x as longitude and y as
 * latitude, and leaves degree and z out.
 */
package de.mirorix.routeguidance;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import de.mirorix.framework.OAModel;

@OAModel
public class Crossing implements Parcelable {

	private int degree;
	private double x, y, z;

	Crossing(Parcel s) {
		degree = s.readInt();
		x = s.readDouble();
		y = s.readDouble();
		z = s.readDouble();
	}

	public int describeContents() {
		return 0;
	}

	public Location getLocation() {
		Location location = new Location("CROSSING");
		location.setLatitude(y);
		location.setLongitude(x);
		return location;
	}

	/**
	 * Writes the fields in the order the Parcel constructor reads them, so the two must change
	 * together.
	 */
	public void writeToParcel(Parcel d, int flags) {
		d.writeInt(degree);
		d.writeDouble(x);
		d.writeDouble(y);
		d.writeDouble(z);
	}

	public final static Parcelable.Creator<Crossing> CREATOR = new CrossingCreator();

}
