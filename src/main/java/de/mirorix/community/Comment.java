package de.mirorix.community;

import android.os.Parcel;
import android.os.Parcelable;

import de.mirorix.bundles.Image;
import de.mirorix.bundles.ImageList;

/**
 * A comment the user is writing: rating, text and photos for a related object of a category.
 * Same shape as Condition; objects.Comment is the server model, not this class.
 */
public class Comment implements Parcelable {
	public static final Parcelable.Creator<Comment> CREATOR = new CommentCreator();

	private String relatedObject;
	private String category;
	private String text;
	private int rating;
	private ImageList images;

	/**
	 * The read order must match writeToParcel exactly.
	 */
	Comment(Parcel in) {
		relatedObject = in.readString();
		category = in.readString();
		text = in.readString();
		rating = in.readInt();
		images = in.readParcelable(ImageList.class.getClassLoader());
	}

	public Comment(String category, String relatedObject) {
		this.category = category;
		this.relatedObject = relatedObject;
		this.text = "";
		this.rating = 0;
		this.images = new ImageList();
	}

	public boolean hasText() {
		return text != null && !text.trim().equals("");
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public boolean hasRelatedObject() {
		return relatedObject != null && !relatedObject.equals("");
	}

	public String getRelatedObject() {
		return relatedObject;
	}

	public boolean hasCategory() {
		return category != null && !category.equals("");
	}

	public String getCategory() {
		return category;
	}

	public boolean hasRating() {
		// Zero stars counts as no rating.
		return rating > 0;
	}

	public int getRating() {
		return rating;
	}

	public void setRating(int rating) {
		this.rating = rating;
	}

	public boolean hasImages() {
		return getImageCount() > 0;
	}

	public int getImageCount() {
		return images != null ? images.getCount() : 0;
	}

	public Image getImage(int at) {
		return images.getImage(at);
	}

	public void setImages(ImageList images) {
		this.images = images;
	}

	/**
	 * A comment needs a rating, a text or a photo.
	 */
	public boolean isSubmittable() {
		return hasRating() || hasText() || hasImages();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(relatedObject);
		dest.writeString(category);
		dest.writeString(text);
		dest.writeInt(rating);
		dest.writeParcelable(images, 0);
	}
}
