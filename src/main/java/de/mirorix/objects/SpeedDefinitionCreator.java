/*
 * Parcelable.Creator that restores SpeedDefinition objects through their Parcel constructor and
 * supplies a typed SpeedDefinition array from newArray.
 */
package de.mirorix.objects;

import android.os.Parcel;
import android.os.Parcelable;

final class SpeedDefinitionCreator implements Parcelable.Creator {
	public SpeedDefinition createSpeedDefinition(Parcel in) {
		return new SpeedDefinition(in);
		
	}
	
	public SpeedDefinition[] createSpeedDefinitionArray(int n) {
		return new SpeedDefinition[n];
	}

	@Override
	public Object createFromParcel(Parcel in) {
		return createSpeedDefinition(in);
		
	}

	@Override
	public Object[] newArray(int size) {
		
		return createSpeedDefinitionArray(size);
	}
}
