/*
 * Rebuilds PdfLayoutOptions by handing the Parcel to its Parcel constructor, and gives the
 * Parcelable machinery typed, null-filled arrays of the requested size.
 */
package de.mirorix.share;

import android.os.Parcel;
import android.os.Parcelable;

/** Erzeugt {@link PdfLayoutOptions} aus einem Parcelable. */
final class PdfLayoutOptionsCreator implements Parcelable.Creator<PdfLayoutOptions> {

    @Override
    public PdfLayoutOptions createFromParcel(Parcel source) {
        return new PdfLayoutOptions(source);
    }

    @Override
    public PdfLayoutOptions[] newArray(int size) {
        return new PdfLayoutOptions[size];
    }
}
