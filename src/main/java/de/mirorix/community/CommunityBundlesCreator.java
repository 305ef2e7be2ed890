/*
 * Parcelable creator that rebuilds CommunityBundles through their Parcel constructor and allocates
 * arrays of them. The untyped interface methods delegate to the typed helpers.
 */
package de.mirorix.community;

import android.os.Parcel;
import android.os.Parcelable;

final class CommunityBundlesCreator implements Parcelable.Creator {
    public CommunityBundles createBundles(Parcel source) {
        return new CommunityBundles(source);
    }

    public CommunityBundles[] createBundlesArray(int size) {
        return new CommunityBundles[size];
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        return this.createBundles(parcel);
    }

    @Override
    public Object[] newArray(int i) {
        return this.createBundlesArray(i);
    }
}
