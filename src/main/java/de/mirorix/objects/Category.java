/*
 * A category node that can hold nested subcategories. Gson-style models fill its fields, and it is
 * passed between Android components as a Parcelable. The Parcel constructor and writeToParcel must
 * handle the fields in the same order, and the nested list is written and read recursively through
 * the same Parcelable. The icon name comes from the icon URL, or else from the first subcategory
 * chain. matchesNameOrTag serves the tree search in CatTree.
 */
package de.mirorix.objects;

import android.os.Parcel;
import android.os.Parcelable;

import de.mirorix.framework.OAModel;

import java.util.ArrayList;

@OAModel
public class Category implements Parcelable {

    /**
     * Android rebuilds Parcelable instances through this static CREATOR field.
     */
    public final static Parcelable.Creator<Category> CREATOR = new CategoryCreator();

    /**
     * Liefert den Dateinamen ohne Endung aus einer Icon-URL
     */
    public static String extractIconName(String iconMapUrl) {
        // Keeps the text after the last '/' up to its first '.'. For example, "a/b/peak.png" gives
        // "peak", and a URL without '/' uses the whole string. Without a '.', indexOf returns -1
        // and substring throws; the catch turns that into null.
        String result = null;
        try {
            if (iconMapUrl != null) {
                final String gipfelgrauspf_2_png = iconMapUrl.substring(iconMapUrl.lastIndexOf('/') + 1);
                final String gipfelgrauspf_2 = gipfelgrauspf_2_png.substring(0, gipfelgrauspf_2_png.indexOf('.'));
                result = gipfelgrauspf_2;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    private ArrayList<Category> category;

    private String              id;
    private boolean             isWinter;
    private String              mapOverlays;
    private String              iconMapUrl;
    private String              name;
    private CategoryRoutingSetting routing;
    private String              tag;

    public Category() {

    }

    /**
     * Reads in exactly the order writeToParcel writes. isWinter travels as a byte, where non-zero
     * means true. The child list is created first because readList fills an existing list, so an
     * unparceled category never has a null child list.
     */
    Category(Parcel in) {

        id = in.readString();
        name = in.readString();
        iconMapUrl = in.readString();
        tag = in.readString();
        isWinter = in.readByte() != 0;
        mapOverlays = in.readString();
        routing = in.readParcelable(CategoryRoutingSetting.class.getClassLoader());
        category = new ArrayList<Category>();
        in.readList(category, getClass().getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public ArrayList<Category> getCategory() {
        return category;
    }

    /**
     * When this category's URL yields no name, it recurses into the first subcategory, and so on
     * down the chain of first children until one yields a name or the chain ends.
     */
    public String getIconName() {
        String result = extractIconName(iconMapUrl);

        if (result == null && category != null && category.size() > 0) {
            Category subCategory = category.get(0);
            result = subCategory.getIconName();
        }
        return result;
    }

    public String getId() {
        return id;
    }

    public String getMapOverlays() {
        return mapOverlays;
    }

    public String getName() {
        return name;
    }

    public SpeedDefinition getSpeedDefinition() {
        return routing != null ? routing.getSpeedDefinition() : null;
    }

    /**
     * @return liefert das Tag der Kategorie
     */
    public String getTag() {
        // Whitespace is trimmed on read, so tag matching compares the trimmed value.
        return (tag != null ? tag.trim() : tag);
    }

    public boolean isWinter() {
        return isWinter;
    }

    /**
     * Null name or tag never matches. A null argument matches nothing, because equals(null) is
     * false.
     */
    public boolean matchesNameOrTag(String nameOrTag) {
      return
          (getName() != null && getName().equals(nameOrTag))
          ||
          (getTag() != null && getTag().equals(nameOrTag));
    }

    public void setCategory(ArrayList<Category> category) {
        this.category = category;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Write order: id, name, iconMapUrl, tag, winter byte, mapOverlays, routing, child list.
     * Changing it requires the same change in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(iconMapUrl);
        dest.writeString(tag);
        dest.writeByte((byte) (isWinter ? 1 : 0));
        dest.writeString(mapOverlays);
        dest.writeParcelable(routing, 0);
        dest.writeList(category);
    }

}
