/*
 * Holds a piece of content and its AttributeKind as a Parcelable. The enum travels by name and is
 * restored with valueOf, so the write order and the Parcel constructor's read order must stay the
 * same.
 */
package de.mirorix.bundles;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Class: HtmlElement
 *
 */
public class HtmlElement implements Parcelable {

    private String content;
    private AttributeKind type;

    public static final Parcelable.Creator<HtmlElement> CREATOR = new HtmlElementCreator();
    
    HtmlElement(Parcel source) {
        this.content = source.readString();
        // valueOf throws IllegalArgumentException if the parcelled name is not a constant of
        // AttributeKind.
        this.type = AttributeKind.valueOf(source.readString());
    }

  
    public HtmlElement(String content, AttributeKind type) {
        super();
        this.content = content;
        this.type = type;
    }

  

    public String getContent() {
		return content;
	}


	public AttributeKind getType() {
		return type;
	}


	public int describeContents() { return 0; }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(content);
        // Writes the enum constant's name, so a null type fails here with a NullPointerException.
        dest.writeString(type.name());
    }

}
