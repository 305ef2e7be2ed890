package de.mirorix.objects;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator for Property. The Property(Parcel) constructor does the reading.
 */
final class PropertyCreator implements Parcelable.Creator<Property> {

	@Override
	public Property createFromParcel(Parcel in) {
		return new Property(in);
	}

	@Override
	public Property[] newArray(int size) {
		return new Property[size];
	}
}
