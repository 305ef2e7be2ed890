/*
 * Rebuilds a MenuTree from a parcel through MenuTree's Parcel constructor; newArray returns an
 * array of the given size holding only nulls.
 */
package de.mirorix.bundles;

import android.os.Parcel;
import android.os.Parcelable;

/** Erzeugt {@link MenuTree} aus einem Parcelable. */
final class MenuTreeCreator implements Parcelable.Creator<MenuTree> {

    @Override
    public MenuTree createFromParcel(Parcel source) {
        return new MenuTree(source);
    }

    @Override
    public MenuTree[] newArray(int size) {
        return new MenuTree[size];
    }
}
