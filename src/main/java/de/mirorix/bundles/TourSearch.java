package de.mirorix.bundles;

import android.location.Location;
import android.os.Parcelable;

import de.mirorix.launcher.DateRangeFilter;
import de.mirorix.objects.TreeType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Sucheinstellungen für Objektlisten.
 * 
 */
public class TourSearch {

    private ObjectListSource source;

    private Location location;

    private String[] tagIds;

    private String[] regionIds;

    private String query;

    private String[] labels;

    private TreeType treeType;

    private String dateFrom;

    private String dateTo;

    private DateRangeFilter dateRangeFilter;

    /**
     * Starts empty so addTag can append. setTags installs its own modifiable copy, empty for null.
     */
    private List<String> tags = new ArrayList<String>();

    private List<String> excludedTags = new ArrayList<String>();

    /** Kategorie-IDs der Liste (Quelle CATEGORY). */
    private List<String> categoryIds = new ArrayList<String>();

    /** Kategoriename oder Tag, aus dem die Kategorie-ID ermittelt wird, wenn keine ID gesetzt ist. */
    private String categoryName;

    /** Merkzettel der Liste (Quelle FAVORITES). */
    private String basketId;

    /**
     * Objekt-IDs: die Liste der Quelle OBJECT_ID_LIST, bei einer Textsuche in Kategorien die
     * Treffer, auf die gefiltert wird.
     */
    private List<String> objectIds = new ArrayList<String>();

    /** Quellen-IDs, auf die gefiltert wird. */
    private String[] sourceIds;

    /** Fügt die kommagetrennten Werte eines nicht leeren Texts der Liste hinzu. */
    private static void splitInto(String s, List<String> list) {
        // Null or blank input adds nothing. Pieces are not trimmed and trailing empty pieces are
        // dropped: "a, b," adds "a" and " b", and "a,,b" adds an empty piece.
        if (s == null || s.trim().equals("")) {
            return;
        }
        Collections.addAll(list, s.split(","));
    }

    public TourSearch setLocation(Parcelable p) {
        if (p != null) {
            // Null keeps the previous location. Any other Parcelable must be a Location, or the
            // cast fails.
            location = (Location) p;
        }
        return this;
    }

    /**
     * Setzt die Quelle der Objektliste.
     * 
     * @param s Quelle
     * @return Sucheinstellungen
     */
    public TourSearch setSource(ObjectListSource s) {
        source = s;
        return this;
    }

    public TourSearch setDateRangeFilter(DateRangeFilter d) {
        dateRangeFilter = d;
        return this;
    }

    public TourSearch setTreeType(TreeType tt) {
        treeType = tt;
        return this;
    }

    public TourSearch setQuery(String query) {
        this.query = query;
        return this;
    }

    public TourSearch setTags(List<String> tags) {
        // A copy is kept, so later addTag calls append to it and not to the caller's list.
        this.tags = tags != null ? new ArrayList<String>(tags) : new ArrayList<String>();
        return this;
    }

    public TourSearch setLabels(String[] labels) {
        this.labels = labels;
        return this;
    }

    public ObjectListSource getSource() {
        return source;
    }

    public TourSearch setDateFrom(String dateS) {
        this.dateFrom = dateS;
        return this;
    }

    public TourSearch setExcludedTags(List<String> excludedTags) {
        this.excludedTags = excludedTags != null ? new ArrayList<String>(excludedTags) : new ArrayList<String>();
        return this;
    }

    /** @return true, wenn Labels definiert sind */
    public boolean hasLabels() {
        return this.labels != null && this.labels.length > 0;
    }

    /** @return Liste von Label-IDs. */
    public String[] getLabels() {
        return labels;
    }

    public TourSearch setDateTo(String dateE) {
        dateTo = dateE;
        return this;
    }

    public TourSearch setRegionIds(String[] regionIds) {
        this.regionIds = regionIds;
        return this;
    }

    /** @return true, wenn ein Suchort definiert ist. */
    public boolean hasLocation() {
        return location != null;
    }

    public TourSearch addTag(String tag) {
        splitInto(tag, tags);
        return this;
    }

    /** @return Suchort. */
    public Location getLocation() {
        return location;
    }

    public TourSearch addExcludedTag(String tag) {
        splitInto(tag, excludedTags);
        return this;
    }

    /** @return true, wenn eine Tag-ID-Liste definiert ist. */
    public boolean hasTagIds() {
        return tagIds != null && tagIds.length > 0;
    }

    /** Setzt die Liste von Tag-IDs. */
    public TourSearch setTagIds(String[] tagIds) {
        this.tagIds = tagIds;
        return this;
    }

    public String[] getTagIds() {
        return tagIds;
    }

    /** @return true, wenn eine Regions-ID-Liste definiert ist. */
    public boolean hasRegionIds() {
        return regionIds != null && regionIds.length > 0;
    }

    /** @return Liste von Regions-IDs. */
    public String[] getRegionIds() {
        return regionIds;
    }

    /** @return true, wenn ein Suchtext definiert ist. */
    public boolean hasQuery() {
        // Unlike the date checks, an empty query counts as unset.
        return query != null && query.length() > 0;
    }

    /**
     * @return aktuelle Suche
     */
    public String getQuery() {
        return query;
    }

    /** @return Baumtyp. */
    public TreeType getTreeType() {
        return treeType;
    }

    /** @return true, wenn der Beginn der Suche definiert ist. */
    public boolean hasDateFrom() {
        // Only null counts as unset; an empty string counts as a start date.
        return dateFrom != null;
    }

    /** @return Startdatum der Suche. */
    public String getDateFrom() {
        return dateFrom;
    }

    /** @return true, wenn das Ende der Suche definiert ist. */
    public boolean hasDateTo() {
        return dateTo != null;
    }

    /** @return Enddatum der Suche. */
    public String getDateTo() {
        return dateTo;
    }

    /** @return true, wenn für einen Konditionsbaum ein Datumsfilter gesetzt ist. */
    public boolean hasConditionDateFilter() {
        // The date filter is honoured only for condition trees.
        return getTreeType() == TreeType.CONDITION && dateRangeFilter != null;
    }

    /** @return Datumsfilter */
    public DateRangeFilter getDateRangeFilter() {
        return dateRangeFilter;
    }

    /** @return true, wenn eine Tag-Liste definiert ist. */
    public boolean hasTags() {
        return tags != null && tags.size() > 0;
    }

    /** @return Liste von Tags */
    public List<String> getTags() {
        return tags;
    }

    /** @return true, wenn ein Ausschluss-Tag definiert ist. */
    public boolean hasExcludedTags() {
        return excludedTags != null && excludedTags.size() > 0;
    }

    /** @return Liste von Ausschluss-Tags */
    public List<String> getExcludedTags() {
        return excludedTags;
    }

    /** Setzt die kommagetrennten Kategorie-IDs, z.B. "4,7"; null lässt die IDs unverändert. */
    public TourSearch setCategoryIds(String ids) {
        if (ids != null) {
            categoryIds = new ArrayList<String>();
            splitInto(ids.replace(" ", ""), categoryIds);
        }
        return this;
    }

    /** Setzt eine einzelne Kategorie-ID; null entfernt alle Kategorie-IDs. */
    public TourSearch setCategoryId(String id) {
        categoryIds = new ArrayList<String>();
        if (id != null && !id.trim().equals("")) {
            categoryIds.add(id);
        }
        return this;
    }

    /** Setzt die Liste von Kategorie-IDs. */
    public TourSearch setCategories(List<String> ids) {
        categoryIds = ids != null ? new ArrayList<String>(ids) : new ArrayList<String>();
        return this;
    }

    /** @return true, wenn Kategorie-IDs definiert sind. */
    public boolean hasCategoryIds() {
        return categoryIds != null && categoryIds.size() > 0;
    }

    /** @return Liste von Kategorie-IDs, nie null. */
    public List<String> getCategoryIds() {
        return categoryIds;
    }

    public TourSearch setCategoryName(String categoryName) {
        this.categoryName = categoryName;
        return this;
    }

    public String getCategoryName() {
        return categoryName;
    }

    /** @return true, wenn die Kategorie über ihren Namen oder Tag bestimmt wird. */
    public boolean isCategoryByName() {
        return categoryName != null && !categoryName.trim().equals("");
    }

    public TourSearch setBasketId(String basketId) {
        this.basketId = basketId;
        return this;
    }

    public String getBasketId() {
        return basketId;
    }

    /** @return true für einen Merkzettel; dann ist die Merkzettel-ID gesetzt. */
    public boolean isOwnTours() {
        return source == ObjectListSource.FAVORITES && basketId != null;
    }

    /** @return true, wenn in der Umgebung des Suchorts gesucht wird. */
    public boolean isNearby() {
        return hasLocation();
    }

    /** Setzt die Objekt-IDs; null ergibt eine leere Liste. */
    public TourSearch setObjectIds(String[] ids) {
        objectIds = new ArrayList<String>();
        if (ids != null) {
            Collections.addAll(objectIds, ids);
        }
        return this;
    }

    /** Setzt die Objekt-IDs aus einem kommagetrennten Text, z.B. "a,b,c"; null lässt sie unverändert. */
    public TourSearch setExternalObjectIds(String ids) {
        if (ids != null && !ids.trim().equals("")) {
            objectIds = new ArrayList<String>();
            splitInto(ids, objectIds);
        }
        return this;
    }

    /** @return Liste von Objekt-IDs, nie null. */
    public List<String> getObjectIds() {
        return objectIds;
    }

    /** @return true, wenn Objekt-IDs zum Laden definiert sind. */
    public boolean hasExternalObjects() {
        return objectIds != null && objectIds.size() > 0;
    }

    /** @return true, wenn auf Objekt-IDs gefiltert wird. */
    public boolean hasIds() {
        return hasExternalObjects();
    }

    /** @return die Objekt-IDs als Feld, null ohne Objekt-IDs (kein Filter). */
    public String[] getIds() {
        return hasIds() ? objectIds.toArray(new String[objectIds.size()]) : null;
    }

    public TourSearch setSourceIds(String[] sourceIds) {
        this.sourceIds = sourceIds;
        return this;
    }

    /** @return true, wenn Quellen-IDs definiert sind. */
    public boolean hasSourceIds() {
        return sourceIds != null && sourceIds.length > 0;
    }

    public String[] getSourceIds() {
        return sourceIds;
    }
}
