/*
 * Rebuilds an ImageList from a parcel through ImageList's Parcel constructor; newArray returns an
 * array of the given size holding only nulls.
 */
package de.mirorix.bundles;

import android.os.Parcel;
import android.os.Parcelable;

/** Erzeugt {@link ImageList} aus einem Parcelable. */
final class ImageListCreator implements Parcelable.Creator<ImageList> {

    @Override
    public ImageList createFromParcel(Parcel source) {
        return new ImageList(source);
    }

    @Override
    public ImageList[] newArray(int size) {
        return new ImageList[size];
    }
}
