/*
 * Rebuilds EditProfile objects from a Parcel through the EditProfile(Parcel) constructor and makes
 * the typed arrays the Parcelable framework asks for.
 */
package de.mirorix.community;

import android.os.Parcel;
import android.os.Parcelable;

/** Erzeugt {@link EditProfile} aus einem Parcelable. */
final class EditProfileCreator implements Parcelable.Creator<EditProfile> {

    @Override
    public EditProfile createFromParcel(Parcel source) {
        return new EditProfile(source);
    }

    @Override
    public EditProfile[] newArray(int size) {
        return new EditProfile[size];
    }
}
