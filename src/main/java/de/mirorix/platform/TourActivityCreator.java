/*
 * Rebuilds TourActivity objects from a Parcel for Android's Parcelable mechanism: createFromParcel
 * and readActivity both pass the parcel to the TourActivity(Parcel) constructor, and newArray
 * returns an array of nulls.
 */
package de.mirorix.platform;

import android.os.Parcel;
import android.os.Parcelable;

final class TourActivityCreator implements Parcelable.Creator<TourActivity> {

    @Override
    public TourActivity createFromParcel(Parcel source) {
        return readActivity(source);
    }

    @Override
    public TourActivity[] newArray(int size) {
        return newActivityArray(size);
    }

    public TourActivity readActivity(Parcel source) {
        return new TourActivity(source);
    }

    public TourActivity[] newActivityArray(int size) {
        return new TourActivity[size];
    }

}
