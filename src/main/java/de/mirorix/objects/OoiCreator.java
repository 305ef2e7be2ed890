/*
 * Parcelable.Creator that rebuilds Ooi instances through Ooi's Parcel constructor and allocates
 * typed Ooi arrays for newArray.
 */
package de.mirorix.objects;

import android.os.Parcel;
import android.os.Parcelable;

final class OoiCreator implements Parcelable.Creator {
	public Ooi createOoi(Parcel in) {
		return new Ooi(in);

	}

	public Ooi[] createOoiArray(int n) {
		return new Ooi[n];
	}

	@Override
	public Object createFromParcel(Parcel in) {
		return createOoi(in);

	}

	@Override
	public Object[] newArray(int size) {

		return createOoiArray(size);
	}
}
