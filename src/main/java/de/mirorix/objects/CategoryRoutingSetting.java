/*
 * Routing settings of a category. Gson fills them through the SerializedName keys, and they are
 * copied across Android components as a Parcelable. Only the speed definition is exposed, to
 * Category.getSpeedDefinition.
 */
package de.mirorix.objects;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import de.mirorix.framework.OAModel;

/**
 * Use for category/routing
 * 
 */
@OAModel
public class CategoryRoutingSetting implements Parcelable {
	
    /**
     * Android rebuilds instances through this static CREATOR field.
     */
    public final static Parcelable.Creator<CategoryRoutingSetting> CREATOR = new CategoryRoutingSettingCreator();
	
    @SerializedName("routingEngine")
    private String mRoutingEngine;
	
    @SerializedName("defaultNetwork")
    private String mDefaultNetwork;
	
    @SerializedName("travelMode")
    private String mTravelMode;
	
    @SerializedName("speed")
    private SpeedDefinition mSpeedDefinition;
	
    /**
     * Reads in the same order writeToParcel writes. The nested speed definition uses its own class
     * loader.
     */
    CategoryRoutingSetting(Parcel in) {
        mRoutingEngine = in.readString();
        mDefaultNetwork = in.readString();
        mTravelMode = in.readString();
        mSpeedDefinition = in.readParcelable(SpeedDefinition.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public SpeedDefinition getSpeedDefinition() {
        return mSpeedDefinition;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mRoutingEngine);
        dest.writeString(mDefaultNetwork);
        dest.writeString(mTravelMode);
        dest.writeParcelable(mSpeedDefinition, 0);
    }
	
}
