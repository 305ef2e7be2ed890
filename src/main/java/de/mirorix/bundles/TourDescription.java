/*
 * Holds the editable description of a tour: three integer ratings, selected difficulty ids, twelve
 * monthly season flags, tags, and eight trimmed free texts. An instance is built empty for an
 * activity, filled from tour or POI details, copied from another description, or read back from a
 * Parcel. The Parcel constructor and writeToParcel use the same field order, so they must change
 * together. The activity data supplies the property trees that filter difficulties and tags, build
 * the selection menus, and prune stale entries when the activity changes. differsFrom compares
 * every field and is used for change detection.
 */
package de.mirorix.bundles;

import android.os.Parcel;
import android.os.Parcelable;

import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.Difficulties;
import de.mirorix.objects.Difficulty;
import de.mirorix.objects.Property;
import de.mirorix.objects.Season;
import de.mirorix.platform.ActivityData;
import de.mirorix.platform.PropertyMenuBuilder;
import de.mirorix.util.TextHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Tourenbeschreibung für Editierintent. */
public class TourDescription implements Parcelable {

    /** Erzeugt Tourenbeschreibungen aus einem Parcel. */
    public static final Parcelable.Creator<TourDescription> CREATOR =
            new TourDescriptionCreator();

    /**
     * Source of the property trees behind difficulties, tags and menus; getDifficulties,
     * selectProperty, setActivityData and both menu builders dereference it without a null check.
     */
    private ActivityData activityData;

    private int condition;

    private int qualityOfExperience;

    private int landscape;

    /**
     * Ids of the selected sub-conditions; it is null only when copied from a description whose
     * list was null.
     */
    private ArrayList<Integer> difficulties;

    /**
     * One flag per month, indexed 0 to 11; every constructor that creates the array makes it 12
     * long.
     */
    private boolean season[];

    /**
     * Selected tag strings; setActivityData and differsFrom iterate or convert this list without a
     * null check.
     */
    private ArrayList<String> tags;

    /**
     * Erzeugt Tourenbeschreibung aus Parcelable.
     *
     * @param in Parcelable
     */
    TourDescription(Parcel in) {
        // Fields are read in exactly the order writeToParcel writes them; reordering either side
        // breaks every description passed through a Parcel.
        activityData = in.readParcelable(ActivityData.class.getClassLoader());
        condition = in.readInt();
        qualityOfExperience = in.readInt();
        landscape = in.readInt();
        difficulties = new ArrayList<Integer>();
        // readList appends the stored Integer ids to the freshly created list.
        in.readList(difficulties, List.class.getClassLoader());
        // readBooleanArray fills an existing array and needs its length to match the written one,
        // which is 12 for arrays created by the constructors here.
        season = new boolean[12];
        in.readBooleanArray(season);
        tags = new ArrayList<String>();
        in.readStringList(tags);
        shortText = in.readString();
        longText = in.readString();
        directions = in.readString();
        startingPoint = in.readString();
        destination = in.readString();
        gettingThere = in.readString();
        parking = in.readString();
        publicTransit = in.readString();
    }

    /**
     * Erzeugt eine Kopie der Beschreibung.
     * @param description Quelle
     */
    public TourDescription(TourDescription description) {
        // The difficulty list, the season array and the tag list are copied, so changes on either
        // object do not affect the other.
        activityData = description.activityData;
        condition = description.condition;
        qualityOfExperience = description.qualityOfExperience;
        landscape = description.landscape;
        // Each collection is copied only if present, so a null list or array in the source stays
        // null in the copy.
        difficulties = description.difficulties != null
                ? new ArrayList<Integer>(description.difficulties) : null;
        // clone gives the copy its own season array, so toggling a month in one description leaves
        // the other unchanged.
        season = description.season != null ? description.season.clone() : null;
        tags = description.tags != null ? new ArrayList<String>(description.tags) : null;
        shortText = description.shortText;
        longText = description.longText;
        directions = description.directions;
        startingPoint = description.startingPoint;
        destination = description.destination;
        gettingThere = description.gettingThere;
        parking = description.parking;
        publicTransit = description.publicTransit;
    }

    /**
     * Erzeugt für eine Activity eine leere Beschreibung.
     *
     * @param activityData Activity
     */
    public TourDescription(ActivityData activityData) {
        this.activityData = activityData;
        // Zero in all three ratings marks a description without ratings.
        condition = 0;
        qualityOfExperience = 0;
        landscape = 0;
        difficulties = new ArrayList<Integer>();
        // All twelve flags start false, so no season month is set.
        season = new boolean[12];
        tags = new ArrayList<String>();
        shortText = null;
        longText = null;
        directions = null;
        startingPoint = null;
        destination = null;
        gettingThere = null;
        parking = null;
        publicTransit = null;
    }

    /**
     * Erzeugt eine Tourenbeschreibung aus Tour-Details.
     *
     * @param activityData Aktivität
     * @param poi Tour-Details
     */
    public TourDescription(ActivityData activityData, DetailedTourOrPoi poi) {
        this.activityData = activityData;
        condition = poi.getCondition();
        qualityOfExperience = poi.getQualityOfExperience();
        landscape = poi.getLandscape();
        difficulties = new ArrayList<Integer>();
        // Only non-null difficulties with a positive id are kept; for example, ids 3, 0 and a null
        // entry produce the list [3].
        if (poi.hasDifficulties()) {
            for (Difficulty difficulty: poi.getDifficulties()) {
                if (difficulty != null && difficulty.getId() > 0) {
                    difficulties.add(difficulty.getId());
                }
            }
        }
        // Without a season in the details, the description falls back to twelve false months.
        season = poi.getSeason() != null ? poi.getSeason().getValues()
                : new boolean[12];
        tags = new ArrayList<String>();
        if (poi.hasProperties()) {
            for (Property tag: poi.getProperties()) {
                // Null properties and properties with a blank tag are skipped, so only usable tag
                // strings are stored.
                if (tag != null && TextHelper.isNotBlank(tag.getTag())) {
                    tags.add(tag.getTag());
                }
            }
        }
        shortText = poi.getShortText();
        longText = poi.getLongText();
        directions = poi.getDirections();
        startingPoint = poi.getStartingPoint();
        destination = poi.getDestination();
        gettingThere = poi.getGettingThere();
        parking = poi.getParking();
        publicTransit = poi.getPublicTransit();
    }

    /**
     * Findet <code>true</code>, wenn sich die Wertungen zwischen den Beschreibungen unterscheiden.
     *
     * @param description Vergleichswerte
     * @return true, wenn die Wertungen differieren
     */
    private boolean differsInRatings(TourDescription description) {
        // True as soon as condition, quality of experience or landscape differs; the difficulties
        // and season are not part of this check.
        return getCondition() != description.getCondition()
                || getQualityOfExperience() != description.getQualityOfExperience()
                || getLandscape() != description.getLandscape();
    }

    /**
     * @return ausgewählte Konditionen
     */
    public Difficulties getDifficulties() {
        // The raw id list is filtered against the current activity's property tree, so the result
        // depends on which activity is set.
        return PropertyMenuBuilder.filterDifficulties(activityData.getProperties(), difficulties);
    }

    public void setCondition(int condition) {
        this.condition = condition;
    }


    /**
     * Selektiert eine Unterkondition - alle anderen selektierten Unterkonditionen derselben
     * Kondition werden deselektiert.
     *
     * @param id id der Kondition
     * @param child id der Unterkondition
     */
    public void selectProperty(int id, int child) {
        // Recreated lazily so a selection still works on a copy made from a description with a
        // null list.
        if (difficulties == null) {
            difficulties = new ArrayList<Integer>();
        }
        // Without a property tree on the activity, the call leaves the selection unchanged.
        if (activityData.getProperties() != null) {
            Property difficulty = activityData.getProperties().findById(id);

            if (difficulty != null) {
                // Removes every selected sibling of the parent condition, one occurrence per child
                // id, so each condition keeps at most one chosen child.
                for (Property c: difficulty.getProperties()) {
                    int pos = difficulties.indexOf(c.getId());
                    if (pos > -1 && pos < difficulties.size()) {
                        difficulties.remove(pos);
                    }
                }
                // The new child is added only if it belongs to this condition; for condition 5
                // with children 51 and 52 and the selection [51, 9], selectProperty(5, 52) yields
                // [9, 52], while an unknown child only clears the group.
                if (difficulty.findById(child) != null) {
                    difficulties.add(child);
                }
            }
        }
    }

    public void setActivityData(ActivityData data) {
        // The activity is replaced first because getTagProperty reads the tag tree of the new
        // activity.
        activityData = data;
        Property rootProperty = getTagProperty();
        ArrayList<String> list = new ArrayList<String>();
        // Keeps only the tags found under the new activity's tag root, in their original order.
        for (String tag: tags) {
            if (rootProperty.findByTag(tag) != null) {
                list.add(tag);
            }
        }
        tags = list;
        // Difficulty ids unknown to the new activity are dropped; if it has no property tree, the
        // list becomes empty, and a null list stays null.
        if (difficulties != null) {
            ArrayList<Integer> difficultyList = new ArrayList<Integer>();
            if (activityData.getProperties() != null) {
                for (Integer id: difficulties) {
                    if (activityData.getProperties().findById(id) != null) {
                        difficultyList.add(id);
                    }
                }
            }
            difficulties = difficultyList;
        }
    }

    private String shortText;

    public void setShortText(String shortText) {
        // Leading and trailing blanks are trimmed and null stays null; the other text setters
        // follow the same rule.
        this.shortText = shortText != null ? shortText.trim() : null;
    }

    /**
     * Ändert die Saisonmonate anhand einer Liste von Saisonwerten.
     * Die Monate werden mit 0 bis 11 indiziert.
     *
     * @param months Liste von Monaten
     */
    public void setSeasonFromMonths(ArrayList<Integer> months) {
        // Each call overwrites all twelve flags, and months outside 0 to 11 are ignored; for
        // example, [0, 5, 12] sets only January and June.
        for (int q = 0; q < 12; q++) {
            season[q] = months.contains(q);
        }
    }

    /**
     * @param description Vergleichstour
     * @return true, wenn sich beide Touren unterscheiden
     */
    public boolean differsFrom(TourDescription description) {
        // Texts are compared through TextHelper.sameText. The lists are compared in order through
        // Arrays.equals, so the same tags in a different order count as a change. The raw
        // difficulty ids are compared directly, not the filtered getDifficulties result.
        return !(TextHelper.sameText(getGettingThere(), description.getGettingThere())
                && TextHelper.sameText(getParking(), description.getParking())
                && TextHelper.sameText(getPublicTransit(), description.getPublicTransit())
                && TextHelper.sameText(getShortText(), description.getShortText())
                && TextHelper.sameText(getLongText(), description.getLongText())
                && TextHelper.sameText(getDirections(), description.getDirections())
                && TextHelper.sameText(getStartingPoint(), description.getStartingPoint())
                && TextHelper.sameText(getDestination(), description.getDestination())
                && !differsInRatings(description)
                && Arrays.equals(difficulties.toArray(), description.difficulties.toArray())
                && Arrays.equals(getSeasonValues(), description.getSeasonValues())
                && Arrays.equals(getTags().toArray(), description.getTags().toArray()));
    }
    
    
    /**
     * @return Menüstruktur für die Konditionsauswahl
     */
    public MenuTree getDifficultyMenu() {
        // Builds the condition menu from the activity's property tree and marks the currently
        // selected ids.
        return PropertyMenuBuilder.buildDifficultyMenu(
                activityData.getProperties(), difficulties);
    }
    
    
    public void setQualityOfExperience(int qualityOfExperience) {
        this.qualityOfExperience = qualityOfExperience;
    }

    private String longText;

    public void setLongText(String longText) {
        this.longText = longText != null ? longText.trim() : null;
    }

    public void setTags(ArrayList<String> tags) {
        // The given list is stored as the same object, so later changes to the caller's list show
        // up here.
        this.tags = tags;
    }

    public Property getTagProperty() {
        // Filters the activity's difficulty tree by the current tags; setActivityData uses this
        // result as the root for tag lookups.
        return PropertyMenuBuilder.filterByTags(activityData.getDifficulties(), getTags());
    }

    public void setLandscape(int landscape) {
        this.landscape = landscape;
    }

    private String directions;

    public void setDirections(String directions) {
        this.directions = directions != null ? directions.trim() : null;
    }

    private String startingPoint;

    public void setStartingPoint(String startingPoint) {
        this.startingPoint = startingPoint != null ? startingPoint.trim() : null;
    }

    private String destination;

    public void setDestination(String destination) {
        this.destination = destination != null ? destination.trim() : null;
    }

    /**
     * @return true, wenn das Tag-Menü Einträge besitzt
     */
    public boolean hasTagMenuChildren() {
        // Builds the whole tag menu on each call just to test for entries.
        return getTagMenu().hasChildren();
    }


    /**
     * @return Menüstruktur für Tags-Auswahl
     */
    public MenuTree getTagMenu() {
        // Builds the tag menu from the activity's difficulty tree and marks the current tags as
        // selected.
        return PropertyMenuBuilder.buildTagMenu(activityData.getDifficulties(), getTags());
    }

    private String gettingThere;

    public void setGettingThere(String gettingThere) {
        this.gettingThere = gettingThere != null ? gettingThere.trim() : null;
    }

    /**
     * Konditionswert, der die Anforderungen der Tour abbildet.
     *
     * @return Kondition der Tour
     */
    public int getCondition() {
        return condition;
    }

    private String parking;

    public void setParking(String parking) {
        this.parking = parking != null ? parking.trim() : null;
    }

    /** @return Erlebniswert der Tour. */
    public int getQualityOfExperience() {
        return qualityOfExperience;
    }

    private String publicTransit;

    public void setPublicTransit(String publicTransit) {
        this.publicTransit = publicTransit != null ? publicTransit.trim() : null;
    }

    /**
     * Wert, der die Qualität der Landschaft beschreibt.
     *
     * @return Landschaftsid
     */
    public int getLandscape() {
        return landscape;
    }

    /**
     * @return Saison
     */
    public boolean[] getSeasonValues() {
        // Returns the internal array itself, so writing to it changes this description.
        return season;
    }

    /** @return Saison. */
    public Season getSeason() {
        // Wraps the current flags in a new Season object on each call.
        return new Season(season);
    }

    public ArrayList<String> getTags() {
        return tags;
    }

    /**
     * @return true, wenn eine Kurzbeschreibung vorhanden ist
     */
    public boolean hasShortText() {
        return TextHelper.isNotBlank(shortText);
    }

    /** @return Kurztext. */
    public String getShortText() {
        return shortText;
    }

    /** @return Langtext. */
    public String getLongText() {
        return longText;
    }

    /** @return Textanleitung für die Tour. */
    public String getDirections() {
        return directions;
    }

    /** @return Startpunkt der Tour als Freitext. */
    public String getStartingPoint() {
        return startingPoint;
    }

    /** @return Text-Zielpunkt der Tour. */
    public String getDestination() {
        return destination;
    }

    /** @return Anreise-Beschreibung. */
    public String getGettingThere() {
        return gettingThere;
    }

    /** @return Parkplatz-Beschreibung. */
    public String getParking() {
        return parking;
    }

    /** @return Öffentlicher Transport. */
    public String getPublicTransit() {
        return publicTransit;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the Parcel constructor field for field.
        dest.writeParcelable(activityData, 0);
        dest.writeInt(condition);
        dest.writeInt(qualityOfExperience);
        dest.writeInt(landscape);
        // Writes the difficulty ids as a list of Integer values, which the Parcel constructor
        // reads back with readList.
        dest.writeList(difficulties);
        // Writes the array length together with the flags; the reading side expects 12 of them.
        dest.writeBooleanArray(season);
        dest.writeStringList(tags);
        dest.writeString(shortText);
        dest.writeString(longText);
        dest.writeString(directions);
        dest.writeString(startingPoint);
        dest.writeString(destination);
        dest.writeString(gettingThere);
        dest.writeString(parking);
        dest.writeString(publicTransit);
    }
}
