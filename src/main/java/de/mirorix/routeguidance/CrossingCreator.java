package de.mirorix.routeguidance;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator for crossing.
 * 
 */
final class CrossingCreator implements Parcelable.Creator<Crossing> {

    /**
     * Crossing's parcel constructor must read the fields in the order they were written.
     */
    @Override
    public Crossing createFromParcel(final Parcel source) {
        return new Crossing(source);
    }

    /**
     * Creates a new Crossing array.
     * 
     * @param size
     *            of array
     * @return crossing array
     */
    @Override
    public Crossing[] newArray(final int size) {
        // Required by Parcelable.Creator to unparcel typed arrays.
        return new Crossing[size];
    }

}
