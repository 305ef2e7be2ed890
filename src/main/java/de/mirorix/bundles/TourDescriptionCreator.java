/*
 * Rebuilds a TourDescription from a parcel through TourDescription's Parcel constructor; newArray
 * returns an array of the given size holding only nulls.
 */
package de.mirorix.bundles;

import android.os.Parcel;
import android.os.Parcelable;

/** Erzeugt {@link TourDescription} aus einem Parcelable. */
final class TourDescriptionCreator implements Parcelable.Creator<TourDescription> {

    @Override
    public TourDescription createFromParcel(Parcel source) {
        return new TourDescription(source);
    }

    @Override
    public TourDescription[] newArray(int size) {
        return new TourDescription[size];
    }
}
