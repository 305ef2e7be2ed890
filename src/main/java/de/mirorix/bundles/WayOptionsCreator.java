/*
 * Rebuilds a WayOptions from a parcel through WayOptions' Parcel constructor; newArray returns an
 * array of the given size holding only nulls.
 */
package de.mirorix.bundles;

import android.os.Parcel;
import android.os.Parcelable;

/** Erzeugt {@link WayOptions} aus einem Parcelable. */
final class WayOptionsCreator implements Parcelable.Creator<WayOptions> {

    @Override
    public WayOptions createFromParcel(Parcel source) {
        return new WayOptions(source);
    }

    @Override
    public WayOptions[] newArray(int size) {
        return new WayOptions[size];
    }
}
