/*
 * Rebuilds ActivityData objects from parcels for Android; the raw Creator methods pass through to
 * the typed helpers, which call the package-private parcel constructor.
 */
package de.mirorix.platform;

import android.os.Parcel;
import android.os.Parcelable;

final class ActivityDataCreator implements Parcelable.Creator
{
	public ActivityData newActivityData(Parcel parcel)
	{
		return new ActivityData(parcel);
	}

	public ActivityData[] newActivityDataArray(int size)
	{
		return new ActivityData[size];
	}

	@Override
	public Object createFromParcel(Parcel parcel)
	{
		return newActivityData(parcel);
	}

	@Override
	public Object[] newArray(int size)
	{
		return newActivityDataArray(size);
	}
}
