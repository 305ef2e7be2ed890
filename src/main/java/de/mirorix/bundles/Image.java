/*
 * Describes one image, identified either by a server id or by a local uri, with title, author and
 * source texts and a removed flag. setId clears the uri, setUri with a non-null value clears the
 * removed flag, and markRemoved clears the uri and sets the flag. needsUpdate reads that state to
 * tell whether the stored image must be sent again. Instances travel as Parcels field by field,
 * with booleans as single bytes.
 */
package de.mirorix.bundles;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import de.mirorix.images.BitmapEncoder;
import de.mirorix.util.TextHelper;
import de.mirorix.objects.Images;

/**
 * Class: Image
 *
 */
public class Image implements Parcelable {

    private String id;
    private Uri uri;
    private String title;
    private String author;
    private String source;
    private boolean removed;
    public final static Parcelable.Creator<Image> CREATOR = new ImageCreator();
    private boolean galleryImage;

    /**
     * Reads fields in exactly the order writeToParcel writes them. A byte is decoded to true when
     * it is non-zero.
     */
    Image(Parcel source) {
        id = source.readString();
        uri = source.readParcelable(Uri.class.getClassLoader());
        title = source.readString();
        author = source.readString();
        this.source = source.readString();
        this.removed = source.readByte() != 0;
        galleryImage = source.readByte() != 0;
    }

    /**
     * Copies every field, sharing the same String and Uri references with the source.
     */
    public Image(Image src) {
        title = src.title;
        author = src.author;
        source = src.source;
        id = src.id;
        uri = src.uri;
        removed = src.removed;
        galleryImage = src.galleryImage;

    }

    /**
     * Builds an image from a local uri: the id and title are empty and the image is not removed.
     */
    public Image(Uri uri, String author, String source) {
        id = "";
        this.uri = uri;
        this.title = "";
        this.author = author;
        this.source = source;
        this.removed = false;
        galleryImage = true;
    }

    public Image() {
        this.id = "";
        this.uri = null;
        this.title = "";
        this.author = "";
        this.source = "";
        this.removed = false;
        galleryImage = true;
    }

    /**
     * Takes the id, title, author, source and gallery flag from the object model. The uri stays
     * null, so hasContent depends on the id alone.
     */
    public Image(Images.Image src) {
        this.id = new String(src.getId());
        this.uri = null;

        this.title = src.getTitle();
        this.author = src.getAuthorName();
        this.source = src.getSourceName();
        this.removed = false;
        galleryImage = src.isGalleryImage();

    }

    public Image(String id) {
        this.id = new String(id);
        this.uri = null;
        this.title = "";
        this.author = "";
        this.source = "";
        this.removed = false;
        galleryImage = true;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
        if (uri != null) {
            // Setting an uri clears the removed flag
            removed = false;
        }
    }

    public void clearUri() {
        this.uri = null;
    }

    public boolean hasUri() {
        return uri != null;
    }

    public Uri getUri() {
        return uri;
    }

    public String getUriString() {
        String result = "";
        if (hasUri()) {
            result = getUri().toString();
            if (result.startsWith("file:///") && result.contains("%20")) {
                // decode escaped spaces in file uris
                result = Uri.decode(result);
            }
        }
        return result;
    }

    public String getFileName() {
        return BitmapEncoder.toFileName(this.uri);
    }

    /**
     * Compares other image against this image. It differs if either
     * - the ids are not equal
     * - the uris are not equal
     * - the titles are not equal
     * - the authors are not equal
     * - the sources are not equal
     *
     * @param other the other image
     * @return a boolean
     */
    public boolean isDifferentFrom(Image other) {
        // Compares the uri through getUriString, so a missing uri equals an empty one. The removed
        // and gallery flags are not compared.
        return !TextHelper.sameText(this.getId(), other.getId())
                || !TextHelper.sameText(this.getUriString(), other.getUriString())
                || !TextHelper.sameText(this.getTitle(), other.getTitle())
                || !TextHelper.sameText(this.getAuthor(), other.getAuthor())
                || !TextHelper.sameText(this.getSource(), other.getSource());
    }

    /**
     * A new id replaces any pending local uri, so the image afterwards refers only to the id.
     */
    public void setId(String id) {
        this.id = id;
        this.clearUri();
    }

    public String getId() {
        return this.id;
    }

    public boolean hasId() {
        return TextHelper.isNotBlank(this.id);
    }

    public boolean hasContent() {
        return this.hasId() || this.hasUri();
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * True when the given id differs, when a local uri is still pending, or when the image was
     * marked removed. For example, the same id with no uri and not removed gives false. A null
     * argument throws.
     */
    public boolean needsUpdate(String id) {
        return !id.equals(this.id) || this.hasUri() || this.removed;
    }

    public void markRemoved() {
        this.uri = null;

        this.removed = true;
    }

    public boolean isRemoved() {
        return this.removed;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setSource(String source2) {
        this.source = source2;
    }

    public String getTitle() {
        return this.title;
    }

    public String getAuthor() {
        return this.author;
    }

    public String getSource() {
        return this.source;
    }

    /**
     * Appends source and author in parentheses, joined by ", ". Title "Lake", source "Web", author
     * "Ann" gives "Lake (Web, Ann)". With only an author it gives "Lake (Ann)". A null title
     * yields just "(Web, Ann)". When neither text is present, the title is returned unchanged and
     * may be null.
     */
    public String getCaption() {
        String titleText = this.getTitle();
        String authorText = new String();
        if (this.getSource() != null) {
            authorText = authorText.concat(this.getSource());
        }
        if (this.getAuthor() != null) {
            authorText = authorText.concat((authorText.length() == 0) ? this.getAuthor() : ", "
                    .concat(this.getAuthor()));
        }
        if (authorText.length() > 0) {
            authorText = "(" + authorText + ")";
            titleText = ((titleText != null) ? titleText.concat(" " + authorText) : authorText);
        }
        return titleText;
    }

    public int describeContents() { return 0; }

    /**
     * The order here must match the Parcel constructor: id, uri, title, author, source, removed,
     * galleryImage.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeParcelable(uri, 0);
        dest.writeString(title);
        dest.writeString(author);
        dest.writeString(source);
        dest.writeByte((byte) (this.removed ? 1 : 0));
        dest.writeByte((byte) (galleryImage ? 1 : 0));
    }
}
