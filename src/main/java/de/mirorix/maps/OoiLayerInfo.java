/*
 * Parcelable snapshot of the layer-related facts of a tour or POI: ski resort flag, winter flag
 * and raw map overlay string. It lets these facts travel in a Bundle or Intent without the full
 * object.
 */
package de.mirorix.maps;

import android.os.Parcel;
import android.os.Parcelable;

import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.OoiType;

public class OoiLayerInfo implements Parcelable {

	public static final Parcelable.Creator<OoiLayerInfo> CREATOR = new Parcelable.Creator<OoiLayerInfo>() {
		public OoiLayerInfo createFromParcel(Parcel p) {
			return new OoiLayerInfo(p);
		}
		public OoiLayerInfo[] newArray(int s) {
			return new OoiLayerInfo[s];
		}
	};

	private boolean skiResort;
	private boolean winterActivity;
	private String mapOverlays;

	private OoiLayerInfo(Parcel p) {
		// Read order must match writeToParcel: two flag bytes, then the overlay string.
		skiResort = p.readByte() != 0;
		winterActivity = p.readByte() != 0;
		mapOverlays = p.readString();
	}

	public OoiLayerInfo(DetailedTourOrPoi poi) {
		skiResort = poi.is(OoiType.SKIRESORT);
		// A ski resort counts as a winter activity even when the POI itself is not flagged as one.
		winterActivity = poi.isWinterActivity() || skiResort;
		mapOverlays = poi.getMapOverlays();
	}

	public boolean isWinterActivity() {
		return winterActivity;
	}

	public boolean isSkiResort() {
		return skiResort;
	}

	public String getMapOverlays() {
		return mapOverlays;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel p, int arg1) {
		p.writeByte((byte) (skiResort ? 1 : 0));
		p.writeByte((byte) (winterActivity ? 1 : 0));
		p.writeString(mapOverlays);
	}

}
