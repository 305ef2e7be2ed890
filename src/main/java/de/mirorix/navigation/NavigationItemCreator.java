/*
 * A Parcelable creator that rebuilds NavigationItem objects through the NavigationItem(Parcel)
 * constructor. The untyped interface methods delegate to typed helpers.
 */
package de.mirorix.navigation;

import android.os.Parcel;
import android.os.Parcelable;

final class NavigationItemCreator implements Parcelable.Creator {
	public NavigationItem readItem(Parcel p) {
		return new NavigationItem(p);
	}

	public NavigationItem[] newItemArray(int size) {
		return new NavigationItem[size];
	}

	@Override
	public Object createFromParcel(Parcel source) {
		return readItem(source);
	}

	@Override
	public Object[] newArray(int size) {
		return newItemArray(size);
	}
}
