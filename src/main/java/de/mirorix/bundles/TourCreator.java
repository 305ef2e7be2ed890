/*
 * Rebuilds a Tour from a parcel through Tour's Parcel constructor; newArray returns an array of
 * the given size holding only nulls.
 */
package de.mirorix.bundles;

import android.os.Parcel;
import android.os.Parcelable;

/** Erzeugt {@link Tour} aus einem Parcelable. */
final class TourCreator implements Parcelable.Creator<Tour> {

    @Override
    public Tour createFromParcel(Parcel source) {
        return new Tour(source);
    }

    @Override
    public Tour[] newArray(int size) {
        return new Tour[size];
    }
}
