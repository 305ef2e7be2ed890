/*
 * Identifies an item by a string id and an OoiType, and compares and hashes on the id alone. It
 * packs both into a Parcel as two strings, id first, and the Parcel constructor reads them back in
 * that same order.
 */
package de.mirorix.objects;

import android.os.Parcel;
import android.os.Parcelable;

import de.mirorix.framework.OAModel;
import de.mirorix.framework.SelectableItem;

import java.lang.reflect.Type;
import java.util.Locale;

@OAModel
public class Ooi extends SelectableItem implements Parcelable {

	public static final Parcelable.Creator<Ooi> CREATOR = new OoiCreator();

	private transient String mId;
	private transient OoiType mType;

	public Ooi() {
		mType = OoiType.UNKNOWN;
	}

	Ooi(Parcel in) {
		mId = in.readString();
		mType = OoiType.getByName(in.readString());
	}

	public Ooi(String id, OoiType type) {
		mId = id;
		mType = type;
	}

	/**
	 * Local ids are "x" followed by the current epoch milliseconds, e.g. "x1234"; isLocalId tests
	 * exactly that prefix.
	 */
	public static String createNewId() {
		return String.format(Locale.GERMAN, "%s%d", "x", System.currentTimeMillis());
	}

	public static boolean isLocalId(String id) {
		return id != null && id.startsWith("x");
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof Ooi) {
			Ooi other = (Ooi) o;
			// The type is ignored, so two items with equal ids but different types are equal; an
			// item without an id equals nothing, not even itself.
			return getId() != null && getId().equals(other.getId());
		}
		return false;
	}

	public String getFilename(String username) {
		// Example: a TOUR with id "42" and username "u1" yields "tour-u1-42".
		return String.format(Locale.US, "%s%s", getType().getFilenamePrefix(username), getId());
	}

	public String getId() {
		return mId;
	}

	public Type getMappingClassType() {
		return getType().getMappingClassType();
	}

	public OoiType getType() {
		return mType;
	}

	public boolean hasLocalId() {
		return Ooi.isLocalId(getId());
	}

	@Override
	public int hashCode() {
		return getId().hashCode();
	}

	public boolean is(OoiType type) {
		return getType().equals(type);
	}

	public boolean isTour() {
		return getType().isTour();
	}

	public void setId(String id) {
		mId = id;
	}

	public void setType(OoiType type) {
		mType = type;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(getId());
		dest.writeString(getType().getName());
	}
}
