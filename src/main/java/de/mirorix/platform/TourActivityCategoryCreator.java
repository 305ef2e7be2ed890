package de.mirorix.platform;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator for TourActivityCategory. Reading goes through the
 * TourActivityCategory(Parcel) constructor, which reads fields in the order they were written.
 */
final class TourActivityCategoryCreator implements Parcelable.Creator<TourActivityCategory> {

    @Override
    public TourActivityCategory createFromParcel(Parcel source) {
        return new TourActivityCategory(source);
    }

    @Override
    public TourActivityCategory[] newArray(int size) {
        return new TourActivityCategory[size];
    }
}
