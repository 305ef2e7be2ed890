/*
 * Carries a small subset of a TourOrPoi across Android Parcel boundaries: title, id, icon name,
 * latitude, longitude and altitude. One constructor copies these from a TourOrPoi, the other
 * rebuilds them from a Parcel, and writeToParcel writes the same six values.
 */
package de.mirorix.objects;

import android.os.Parcel;
import android.os.Parcelable;

import de.mirorix.framework.OAModel;

@OAModel
public class TourOrPoiParcelable implements Parcelable{

	private String mTitle;
	private String mId;
	private String mIconName;	
	private double mLatitude;
	private double mLongitude;
	private double mAltitude;
	
	/**
	 * Android looks up this static CREATOR field to rebuild instances from a Parcel.
	 */
	public static final Parcelable.Creator<TourOrPoiParcelable> CREATOR = new TourOrPoiParcelableCreator();
	
	public TourOrPoiParcelable(Parcel source){
		// Reads must match the order and types used in writeToParcel, or fields receive the wrong
		// values.
		mTitle = source.readString();
		mId = source.readString();
		mIconName = source.readString();
		mLatitude = source.readDouble();
		mLongitude = source.readDouble();
		mAltitude = source.readDouble();
	}
	
	public TourOrPoiParcelable(TourOrPoi item){
		mTitle = item.getTitle();
		mId = item.getId();
		mIconName = item.getIconName();
		mLatitude = item.getLatitude();
		mLongitude = item.getLongitude();
		mAltitude = item.getAltitude();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	public double getAltitude() {
		return mAltitude;
	}

	public String getIconName() {
		return mIconName;
	}

	public String getId() {
		return mId;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	public String getTitle() {
		return mTitle;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mTitle);
		dest.writeString(mId);
		dest.writeString(mIconName);
		dest.writeDouble(mLatitude);
		dest.writeDouble(mLongitude);
		dest.writeDouble(mAltitude);
	}
}
