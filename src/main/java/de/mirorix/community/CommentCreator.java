/*
 * Parcelable creator for Comment: createFromParcel and newArray delegate to helpers that call the
 * Comment parcel constructor and allocate a typed array.
 */
package de.mirorix.community;

import android.os.Parcel;
import android.os.Parcelable;

final class CommentCreator implements Parcelable.Creator<Comment> {
	public Comment parseComment(Parcel source) {
		return new Comment(source);
	}

	public Comment[] newCommentArray(int size) {
		return new Comment[size];
	}

	@Override
	public Comment createFromParcel(Parcel source) {
		return parseComment(source);
	}

	@Override
	public Comment[] newArray(int size) {
		return newCommentArray(size);
	}
}
