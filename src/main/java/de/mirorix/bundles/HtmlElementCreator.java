package de.mirorix.bundles;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Erzeugt ein HTML-Element aus einem Parcel.
 *
 */
final class HtmlElementCreator implements Parcelable.Creator<HtmlElement> {

    /**
     * Erzeugt ein HTML-Element aus einem Parcel.
     *
     * @param source Parcel
     * @return HTML-Element
     */
    public HtmlElement readFromParcel(Parcel source) {
        return new HtmlElement(source);
    }

    /**
     * Erzeugt ein HTML-Element-Array.
     *
     * @param size Elementanzahl
     * @return HTML-Element-Array
     */
    public HtmlElement[] createArray(int size) {
        return new HtmlElement[size];
    }

    @Override
    public HtmlElement createFromParcel(Parcel source) {
        // Delegates to readFromParcel, and newArray to createArray, so both call paths create
        // objects the same way.
        return readFromParcel(source);
    }

    @Override
    public HtmlElement[] newArray(int size) {
        return createArray(size);
    }
}
