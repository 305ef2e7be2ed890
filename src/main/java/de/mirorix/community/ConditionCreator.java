/*
 * Parcelable creator for Condition: createFromParcel and newArray delegate to helpers that call
 * the Condition parcel constructor and allocate a typed array.
 */
package de.mirorix.community;

import android.os.Parcel;
import android.os.Parcelable;

final class ConditionCreator implements Parcelable.Creator<Condition> {
	public Condition parseCondition(Parcel source) {
		return new Condition(source);
	}

	public Condition[] newConditionArray(int size) {
		return new Condition[size];
	}

	@Override
	public Condition createFromParcel(Parcel source) {
		return parseCondition(source);
	}

	@Override
	public Condition[] newArray(int size) {
		return newConditionArray(size);
	}
}
