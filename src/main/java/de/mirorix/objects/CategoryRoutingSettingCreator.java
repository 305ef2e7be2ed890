/*
 * Parcelable.Creator that restores CategoryRoutingSetting objects from a Parcel through their
 * Parcel constructor.
 */
package de.mirorix.objects;

import android.os.Parcel;
import android.os.Parcelable;

final class CategoryRoutingSettingCreator implements Parcelable.Creator {
	public CategoryRoutingSetting createCategoryRoutingSetting(Parcel in) {
		return new CategoryRoutingSetting(in);

	}

	public CategoryRoutingSetting[] createCategoryRoutingSettingArray(int n) {
		return new CategoryRoutingSetting[n];
	}

	@Override
	public Object createFromParcel(Parcel in) {
		return createCategoryRoutingSetting(in);

	}

	@Override
	public Object[] newArray(int size) {

		// Hands back a CategoryRoutingSetting[] rather than Object[], so the typed array can be
		// cast by whoever reads it.
		return createCategoryRoutingSettingArray(size);
	}
}
