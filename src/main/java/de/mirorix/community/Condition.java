/*
 * Parcelable value object for a reported condition: title, location, summary, note, weather,
 * related object, time label with its timestamp, and images. The public constructor sets the text
 * fields to empty strings and images to an empty ImageList, and leaves location null. Each
 * has-method treats null and empty text alike. writeToParcel and the Parcel constructor must keep
 * the same field order.
 */
package de.mirorix.community;

import android.os.Parcel;
import android.os.Parcelable;

import de.mirorix.bundles.Image;
import de.mirorix.bundles.ImageList;
import de.mirorix.bundles.MapLocation;

public class Condition implements Parcelable {
	/**
	 * Android looks up this CREATOR field by name when it unparcels a Condition.
	 */
	public static final Parcelable.Creator<Condition> CREATOR = new ConditionCreator();

	/**
	 * Bundle key under which a condition is passed as a fragment argument.
	 */
	public static String CONDITION_KEY = "condition";
	private String relatedObject;
	private String title;
	private MapLocation location;
	private String summary;
	private String note;
	private String weatherDescription;
	private String timeLabel;

	private long timeMillis;
	private ImageList images;

	/**
	 * Reads fields in the exact order writeToParcel writes them. Reordering either side would hand
	 * values to the wrong fields.
	 */
	Condition(Parcel in) {
		title = in.readString();
		location = in.readParcelable(MapLocation.class.getClassLoader());
		summary = in.readString();
		note = in.readString();
		weatherDescription = in.readString();
		relatedObject = in.readString();
		timeMillis = in.readLong();
		timeLabel = in.readString();
		images = in.readParcelable(ImageList.class.getClassLoader());
	}

	public Condition() {
		this.title = "";
		this.summary = "";
		this.note = "";
		this.weatherDescription = "";
		this.relatedObject = "";
		this.timeMillis = 0;
		this.timeLabel = "";
		this.images = new ImageList();
	}

	public Image getImage(int at) {
		return images.getImage(at);
	}

	public void setImages(ImageList images) {
		this.images = images;
	}

	public void setLocation(MapLocation address) {
		this.location = address;
	}

	public void setTitle(String title) {
		// Trims whitespace from the title. A null title stays null, so hasTitle reports false.
		this.title = title != null ? title.trim() : null;
	}

	public void setTimeLabel(String label, long timeMillis) {
		this.timeLabel = label;
		this.timeMillis = timeMillis;
	}

	public boolean hasTitle() {
		return title != null && !title.equals("");
	}

	public String getTitle() {
		return this.title;
	}

	public void setSummary(String summ) {
		this.summary = summ;
	}

	public boolean hasLocation() {
		// A location counts only when it is present and MapLocation reports it as valid.
		return location != null && location.isValid();
	}

	public MapLocation getLocation() {
		return this.location;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public void setWeatherDescription(String weather) {
		this.weatherDescription = weather;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public void setRelatedObject(String object) {
		this.relatedObject = object;
	}

	public boolean hasSummary() {
		return summary != null && !summary.equals("");
	}

	public String getSummary() {
		return this.summary;
	}

	public boolean hasNote() {
		return note != null && !note.equals("");
	}

	public String getNote() {
		return this.note;
	}

	public boolean hasWeatherDescription() {
		return weatherDescription != null && !weatherDescription.equals("");
	}

	public String getWeatherDescription() {
		return this.weatherDescription;
	}

	public boolean hasRelatedObject() {
		return relatedObject != null && !relatedObject.equals("");
	}

	public String getRelatedObject() {
		return this.relatedObject;
	}

	public boolean hasTime() {
		// A timestamp of 0 or less means no time is set. The public constructor starts at 0.
		return timeMillis > 0;
	}

	public long getTimeMillis() {
		return timeMillis;
	}

	public String getTimeLabel() {
		return timeLabel;
	}

	public boolean hasImages() {
		return getImageCount() > 0;
	}

	public int getImageCount() {
		// A null image list counts as zero images, so hasImages is false.
		return images != null ? images.getCount() : 0;
	}

	public ImageList getImages() {
		return images;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeParcelable(location, 0);
		dest.writeString(summary);
		dest.writeString(note);
		dest.writeString(weatherDescription);
		dest.writeString(relatedObject);
		dest.writeLong(timeMillis);
		dest.writeString(timeLabel);
		dest.writeParcelable(images, 0);
	}
}
