/*
 * Holds a minimum, default and maximum speed. It is read from the JSON keys min, default and max
 * and can be passed between Android components as a Parcel. The parcel order is min, max, default,
 * which differs from the field order, so writeToParcel and the Parcel constructor must change
 * together. CREATOR delegates unparceling to SpeedDefinitionCreator.
 */
package de.mirorix.objects;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import de.mirorix.framework.OAModel;

@OAModel
public class SpeedDefinition implements Parcelable {

	@SerializedName("min") private float mMinSpeed;
	@SerializedName("default") private float mDefaultSpeed;
	@SerializedName("max") private float mMaxSpeed;

	/**
	 * The parameter order is min, max, default.
	 */
	public SpeedDefinition(float minSpeed, float maxSpeed, float defaultSpeed) {
		mMinSpeed = minSpeed;
		mDefaultSpeed = defaultSpeed;
		mMaxSpeed = maxSpeed;
	}

	SpeedDefinition(Parcel parcel) {
		mMinSpeed = parcel.readFloat();
		mMaxSpeed = parcel.readFloat();
		mDefaultSpeed = parcel.readFloat();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public float getDefaultSpeed() {
		return mDefaultSpeed;
	}

	public float getMaximumSpeed() {
		return mMaxSpeed;
	}

	/**
	 * A non-positive minimum is replaced by 1, so 0 gives 1f. The default and maximum are returned
	 * unchanged.
	 */
	public float getMinimumSpeed() {
		return mMinSpeed > 0 ? mMinSpeed : 1f;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeFloat(mMinSpeed);
		out.writeFloat(mMaxSpeed);
		out.writeFloat(mDefaultSpeed);
	}

	public static final Parcelable.Creator<SpeedDefinition> CREATOR = new SpeedDefinitionCreator();
}
