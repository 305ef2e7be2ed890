/*
 * Models a tree of optional tag, text and icon properties. Each node may hold child properties,
 * which are searched depth-first by id or by tag. The whole tree is written to and read from a
 * Parcel recursively through writeList and readList.
 */
package de.mirorix.objects;

import android.os.Parcel;
import android.os.Parcelable;

import de.mirorix.framework.OAModel;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Kapselt wie die Klasse {@link Restriction} Eigenschaften einer Region,
 * allerdings sind alle Daten der Eigenschaft optional.
 */
@OAModel
public class Property implements Parcelable {

    public static final Parcelable.Creator<Property> CREATOR = new PropertyCreator();

    private Integer id;
    private String tag;
    private String text;
    private String iconURL;
    private ArrayList<Property> property;

    /**
     * Fields are read in the order writeToParcel writes them: id, tag, text, icon URL, then the
     * child list. An unset id was written as -1, so it comes back as -1 rather than null.
     */
    Property(Parcel in) {
        id = in.readInt();
        tag = in.readString();
        text = in.readString();
        iconURL = in.readString();

        property = new ArrayList<>();
        in.readList(property, getClass().getClassLoader());
    }

    public Property(String tag, String text) {
        this.tag = tag;
        this.text = text;
    }

    public Property(ArrayList<Property> propertyList) {
        this.property = propertyList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Pre-order depth-first search that returns the first match. An unset id compares as 0, so
     * findById(0) matches the first node without an id.
     */
    public Property findById(int id) {
        Property foundProperty = null;
        if (id == getId()) {
            foundProperty = this;
        } else if (hasProperties()) {
            for (Property child : getProperties()) {
                foundProperty = child.findById(id);
                if (foundProperty != null) break;
            }
        }
        return foundProperty;
    }

    /**
     * Finds property with matching tag.
     * @param tag the tag
     * @return the matching property. <code>null</code> if no such property was found.
     */
    public Property findByTag(String tag) {
        // A null tag finds nothing; otherwise this is the same pre-order search as findById,
        // comparing tags.
        Property foundProperty = null;
        if (tag != null) {
            if (tag.equals(getTag())) {
                foundProperty = this;
            } else if (hasProperties()) {
                for (Property child : getProperties()) {
                    foundProperty = child.findByTag(tag);
                    if (foundProperty != null) break;
                }
            }
        }
        return foundProperty;
    }

    public String getIconName() {
        return Category.extractIconName(iconURL);
    }

    public int getId() {
        return id != null ? id.intValue() : 0;
    }

    /**
     * With no children a new empty list is returned, so adding to it does not change this node.
     */
    public ArrayList<Property> getProperties() {
        return hasProperties() ? property : new ArrayList<Property>();
    }

    public String getTag() {
        return tag;
    }

    /**
     * Gets text description.
     * Besides the textDescription the {@link #getTag()} may be of interest as well.
     *
     * @return text description
     */
    public String getText() {
        return text;
    }

    public boolean hasProperties() {
        return property != null && property.size() > 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeInt takes a primitive, so an unset id is written as -1.
        dest.writeInt(id != null ? id.intValue() : -1);
        dest.writeString(tag);
        dest.writeString(text);
        dest.writeString(iconURL);
        dest.writeList(property);
    }
}
