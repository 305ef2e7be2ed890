/*
 * Rebuilds TourActivityTree objects from a Parcel for Android's Parcelable mechanism:
 * createFromParcel and readTree both pass the parcel to the TourActivityTree(Parcel) constructor,
 * and newArray returns an array of nulls.
 */
package de.mirorix.platform;

import android.os.Parcel;
import android.os.Parcelable;

final class TourActivityTreeCreator implements Parcelable.Creator<TourActivityTree> {

    @Override
    public TourActivityTree createFromParcel(Parcel source) {
        return readTree(source);
    }

    @Override
    public TourActivityTree[] newArray(int size) {
        return newTreeArray(size);
    }

    public TourActivityTree readTree(Parcel source) {
        return new TourActivityTree(source);
    }

    public TourActivityTree[] newTreeArray(int size) {
        return new TourActivityTree[size];
    }

}
