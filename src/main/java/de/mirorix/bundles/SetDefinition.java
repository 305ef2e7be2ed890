/*
 * Defines a named set for a TreeType with include and exclude lists. The lists are filled from
 * comma-separated strings and parcelled with the type written by its enum name.
 */
package de.mirorix.bundles;

import android.os.Parcel;
import android.os.Parcelable;

import de.mirorix.objects.TreeType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Class: SetDefinition
 *
 */
public class SetDefinition implements Parcelable {

    private String name;
    private TreeType type;
    private List<String> includes;
    private List<String> excludes;

    public static final Parcelable.Creator<SetDefinition> CREATOR = new SetDefinitionCreator();
    
    /**
     * Reads name, type, includes, excludes in the same order writeToParcel writes them. valueOf
     * throws for an unknown type name.
     */
    SetDefinition(Parcel source) {
        this.name = source.readString();
        this.type = TreeType.valueOf(source.readString());
        this.includes = new ArrayList<String>();
        source.readStringList(includes);
        this.excludes = new ArrayList<String>();
        source.readStringList(excludes);
    }

    public SetDefinition(String xmlName, TreeType type) {
        this.name = xmlName;
        this.type = type;
        this.includes = new ArrayList<String>();
        this.excludes = new ArrayList<String>();
    }

    public TreeType getType() {
        return type;
    }

    // Splits a comma-separated list and adds its parts to dest.
    private static void splitInto(String src, List<String> dest) {
        // Null, empty or blank input adds nothing. Parts are not trimmed, so "a, b" adds "a" and "
        // b". String.split drops trailing empty parts, so "a,b," adds only "a" and "b", while
        // "a,,b" keeps an empty middle entry.
        if ((src != null) && !src.trim().equals("")) {
            Collections.addAll(dest, src.split(","));
        }
    }

    /**
     * Appends to the existing list, so repeated calls accumulate entries, including duplicates.
     */
    public void addIncludes(String includes) {
        SetDefinition.splitInto(includes, this.includes);
    }

    public void addExcludes(String excludes) {
        SetDefinition.splitInto(excludes, this.excludes);
    }

    public boolean hasIncludes() {
        return (this.includes != null) && (this.includes.size() > 0);
    }

    public List<String> getIncludes() {
        return includes;
    }

    public boolean hasExcludes() {
        return (this.excludes != null) && (this.excludes.size() > 0);
    }

    public int describeContents() { return 0; }

    public List<String> getExcludes() {
        return this.excludes;
    }


    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(type.name());
        dest.writeStringList(includes);
        dest.writeStringList(excludes);
    }

}
