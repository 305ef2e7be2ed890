/*
 * Parcelable creator for NavigationProperties: createFromParcel calls the Parcel constructor
 * through parseProperties, and newArray allocates an array of the requested size with null
 * entries.
 */
package de.mirorix.iconnav;

import android.os.Parcel;
import android.os.Parcelable;

final class NavigationPropertiesCreator implements Parcelable.Creator<NavigationProperties> {

    public NavigationProperties parseProperties(Parcel parcel) {
        return new NavigationProperties(parcel);
    }

    public NavigationProperties[] newPropertiesArray(int size) {
        return new NavigationProperties[size];
    }

    @Override
    public NavigationProperties createFromParcel(Parcel source) {
        return parseProperties(source);
    }

    @Override
    public NavigationProperties[] newArray(int size) {
        return newPropertiesArray(size);
    }
}
