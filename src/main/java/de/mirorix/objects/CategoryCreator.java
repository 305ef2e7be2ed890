/*
 * Parcelable.Creator that rebuilds Category objects through Category's Parcel constructor and
 * backs the untyped newArray with a real Category array.
 */
package de.mirorix.objects;

import android.os.Parcel;
import android.os.Parcelable;

final class CategoryCreator implements Parcelable.Creator {
	public Category createCategory(Parcel in) {
		return new Category(in);

	}

	public Category[] createCategoryArray(int n) {
		return new Category[n];
	}

	@Override
	public Object createFromParcel(Parcel in) {
		return createCategory(in);

	}

	@Override
	public Object[] newArray(int size) {

		return createCategoryArray(size);
	}
}
