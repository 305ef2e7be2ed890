/*
 * Rebuilds a MapLocation from a parcel through MapLocation's Parcel constructor; newArray returns
 * an array of the given size holding only nulls.
 */
package de.mirorix.bundles;

import android.os.Parcel;
import android.os.Parcelable;

/** Erzeugt {@link MapLocation} aus einem Parcelable. */
final class MapLocationCreator implements Parcelable.Creator<MapLocation> {

    @Override
    public MapLocation createFromParcel(Parcel source) {
        return new MapLocation(source);
    }

    @Override
    public MapLocation[] newArray(int size) {
        return new MapLocation[size];
    }
}
