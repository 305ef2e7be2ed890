/*
 * Parcelable creator for LoginData that rebuilds instances through LoginData's Parcel constructor
 * and allocates empty arrays of the requested size.
 */
package de.mirorix.bundles;

import android.os.Parcel;
import android.os.Parcelable;

/** Erzeugt {@link LoginData} aus einem Parcelable. */
final class LoginDataCreator implements Parcelable.Creator<LoginData> {

    @Override
    public LoginData createFromParcel(Parcel source) {
        return new LoginData(source);
    }

    @Override
    public LoginData[] newArray(int size) {
        return new LoginData[size];
    }
}
