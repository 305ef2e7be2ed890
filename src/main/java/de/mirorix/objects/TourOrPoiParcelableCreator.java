/*
 * Parcelable.Creator that rebuilds TourOrPoiParcelable instances from a Parcel and gives newArray
 * a correctly typed TourOrPoiParcelable array.
 */
package de.mirorix.objects;

import android.os.Parcel;
import android.os.Parcelable;

final class TourOrPoiParcelableCreator implements Parcelable.Creator {
	public TourOrPoiParcelable createTourOrPoiParcelable(Parcel in) {
		return new TourOrPoiParcelable(in);

	}

	public TourOrPoiParcelable[] createTourOrPoiParcelableArray(int n) {
		return new TourOrPoiParcelable[n];
	}

	@Override
	public Object createFromParcel(Parcel in) {
		return createTourOrPoiParcelable(in);

	}

	@Override
	public Object[] newArray(int size) {

		return createTourOrPoiParcelableArray(size);
	}
}
