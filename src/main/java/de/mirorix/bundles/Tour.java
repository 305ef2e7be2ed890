package de.mirorix.bundles;

import android.os.Parcel;
import android.os.Parcelable;

import de.mirorix.application.RoutingPreferences;
import de.mirorix.application.Services;
import de.mirorix.objects.Category;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.OoiType;
import de.mirorix.platform.ActivityData;
import de.mirorix.platform.TourActivity;
import de.mirorix.platform.TourActivityTree;
import de.mirorix.routing.RoutePlan;
import de.mirorix.routing.RoutingContext;
import de.mirorix.routing.RoutingProfile;
import de.mirorix.routing.RoutingRequest;
import de.mirorix.util.TextHelper;

/**
 * Umschlag für eine editierte Tour.
 * 
 */
public class Tour implements Parcelable {

    /** Erzeugt Touren aus einem Parcel. */
    public static final Parcelable.Creator<Tour> CREATOR = new TourCreator();

    /**
     * Also the key for the RoutingContext; the parcel and copy constructors rebuild routing from
     * this ID alone.
     */
    private String id;

    private String title;

    /**
     * Boxed, but every constructor sets it, and isPublished and writeToParcel unbox it, so it must
     * never become null.
     */
    private Boolean published;

    private ActivityData activityData;

    private TourDescription description;

    private ImageList images;

    private WayOptions wayOptions;

    /**
     * Never written to the parcel; each constructor recreates it, and applyRoutingRequest then
     * copies its stored request into the way options.
     */
    private RoutingContext routing;

    /**
     * Erzeugt eine Tour aus einem Parcelable.
     * 
     * @param parcel Quelle
     */
    Tour(Parcel parcel) {
        // Read order must match writeToParcel field for field; routing is not part of the parcel.
        id = parcel.readString();
        title = parcel.readString();
        published = parcel.readByte() != 0;
        activityData = parcel.readParcelable(ActivityData.class.getClassLoader());
        description = parcel.readParcelable(TourDescription.class.getClassLoader());
        images = parcel.readParcelable(ImageList.class.getClassLoader());
        wayOptions = parcel.readParcelable(WayOptions.class.getClassLoader());
        // Created after wayOptions is read, because applyRoutingRequest needs both and does
        // nothing when either is null.
        routing = new RoutingContext(id);
        applyRoutingRequest();
    }

    /**
     * Erzeugt eine Kopie der übergebenen Tour.
     *
     * @param tour Quelle
     */
    public Tour(Tour tour) {
        // activityData is shared with the source, while description, images and way options get
        // new instances, so replacing them through the setters leaves the source untouched.
        id = tour.id;
        title = tour.title;
        published = tour.published;
        activityData = tour.activityData;

        description = new TourDescription(tour.description);
        images = new ImageList(tour.images);
        wayOptions = new WayOptions(tour.wayOptions);
        // Routing is not taken from the source but looked up again by ID.
        routing = new RoutingContext(tour.id);
        applyRoutingRequest();
    }

    /**
     * Erzeugt eine neue Tour im Routingmodus.
     * 
     * @param activityData Activity
     * @param prefs Einstellungen
     */
    public Tour(ActivityData activityData, RoutingPreferences prefs) {
        // A new tour gets a timestamp from the preferences as its ID; setId can replace it later.
        id = prefs.getCurrentTimestamp();
        title = null;
        published = false;
        this.activityData = activityData;

        description = new TourDescription(this.activityData);
        images = new ImageList();
        wayOptions = new WayOptions(this.activityData.getActivity(), prefs.isPlanRoundtrip());
        routing = new RoutingContext(id);
        applyRoutingRequest();
    }

    /**
     * Erzeugt eine neue aus POI oder Touren-Details.
     * 
     * @param activityData Activity
     * @param poi Datenobjekt
     */
    public Tour(ActivityData activityData, DetailedTourOrPoi poi) {
        id = poi.getId();
        title = poi.getTitle();
        // Only tours and planned objects can count as published; for any other type the flag stays
        // false even if the object reports itself as published.
        published = (poi.is(OoiType.TOUR) || poi.is(OoiType.PLANNED))
                && poi.isPublished();
        this.activityData = activityData;
        description = new TourDescription(activityData, poi);
        images = new ImageList(poi);
        wayOptions = new WayOptions(activityData.getActivity(), poi.isRoundTour());
        routing = new RoutingContext(poi);
        applyRoutingRequest();
    }

    /** Übernimmt Aktivität, Wegtyp, Geschwindigkeit und Rundtour aus dem Routingzustand. */
    private void applyRoutingRequest() {
        if (routing != null && wayOptions != null) {
            RoutingRequest request = routing.getRoutingState();
            if (request != null) {
                TourActivityTree tree = activityData.getTree();
                TourActivity activity = tree.getActivityByIconNameOrDefault(request.getName());
                // changeWayOptions compares against the old options before installing the new
                // ones, so the route plan may be adjusted and the GeoJSON cleared here.
                changeWayOptions(new WayOptions(activity, isRoundTour()));
                wayOptions.setWayType(request.getCostFunction());
                // The fallback speed comes from the activity looked up by the request name, not
                // from the tour's current activity.
                float speed = activity.getSpeedDefinition().getDefaultSpeed();
                wayOptions.setSpeed(request.getSpeedOrDefault(speed));
                wayOptions.setRoundTour(request.isClosed());
            }
        }
    }

    /**
     * @return ID der Tour
     */
    public String getId() {
        return id;
    }

    /**
     * Setzt die Liste der Bilder/Selektor der Tour.
     * @param images Bilder und Selektoren
     */
    public void setImages(ImageList images) {
        this.images = images;
    }

    /**
     * Setzt die Tour-Beschreibung.
     * @param description Beschreibung der Tour
     */
    public void setDescription(TourDescription description) {
        this.description = description;
    }

    /**
     * Setzt die Wegoptionen der Tour.
     * @param wayOptions Wegoptionen
     */
    public void setWayOptions(WayOptions wayOptions) {
        this.wayOptions = wayOptions;
    }

    /**
     * Setzt Activity-Daten für eine Tour.
     * @param data activity
     */
    public void setActivityData(ActivityData data) {
        // The comparison runs before the assignment. Way options are rebuilt for the new activity,
        // keeping the round-tour flag, when there was no activity or the name differs. A null
        // current activity short-circuits the name lookup.
        if (activityData.getActivity() == null
                || !activityData.getActivityName().equals(data.getActivityName())) {
            changeWayOptions(new WayOptions(data.getActivity(), wayOptions.isRoundTour()));
        }
        activityData = data;
        // Drops tags and difficulty IDs that the new activity does not know.
        description.setActivityData(data);
        if (activityData.getActivity() != null) {
            // Remembered only when the new data actually carries an activity.
            Services.getRoutingPreferences().setLastActivityId(activityData.getActivityName());
        }
    }

    /** Setzt eine Tour-ID. */
    public void setId(String id) {
        this.id = id;
    }

    /** Setzt das Tour-Veröffentlicht-Flag. */
    public void setPublished(boolean published) {
        this.published = published;
    }

    /**
     * @param tour Vergleichstour
     * @return true, wenn sich beide Touren unterscheiden
     */
    public boolean differsFrom(Tour tour) {
        // A null comparison tour counts as unchanged.
        boolean result = false;
        if (tour != null) {
            boolean changed = !(TextHelper.sameText(getTitle(), tour.getTitle())
                    && this.isPublished() == tour.isPublished()
                    && !this.getDescription().differsFrom(tour.getDescription())
                    && !this.getImages().isDifferentFrom(tour.getImages())
                    && this.getRoutingContext().isSameRouteAs(tour.getRoutingContext()));
            // Way options and activity are compared only for titled tours, so an untitled tour
            // with equal core fields always counts as unchanged. Activity IDs matter only when
            // both tours have an activity.
            if (!changed && TextHelper.isNotBlank(this.getTitle())) {
                result = this.getWayOptions().differsFrom(tour.getWayOptions())
                        || this.hasActivity() && tour.hasActivity()
                        && !TextHelper.sameText(this.getActivityId(), tour.getActivityId());
            } else {
                result = changed;
            }
        }
        return result;
    }

    /**
     * Setzt den Titel der Tour.
     * @param title Titel
     */
    public void setTitle(String title) {
        // Trimmed, so a blank title becomes empty and hasTitle then reports false.
        this.title = title != null ? title.trim() : null;
    }

    /** Findet <code>true</code>, wenn die Tour einen Titel hat. */
    public boolean hasTitle() {
        return title != null && !title.equals("");
    }

    
    /**
     * Setzt Wegparameter der Tour. Ändert sich nur die Rundtourflag, wird das letzte Wegsegment
     * entfernt, sonst werden die neuen Wegoptionen auf den Routenplan angewendet. Bei jeder
     * Änderung der Wegparameter werden die GeoJSONs gelöscht.
     * 
     * @param options neue Wegoptionen
     * @return true, wenn die Wegbeschreibung aktualisiert wurde
     */
    public boolean changeWayOptions(WayOptions options) {
        boolean changed = false;
        // A switch of only the round-tour flag drops the last leg instead of re-routing. Any other
        // change re-applies the options to the plan. In both cases the cached GeoJSON is cleared.
        if (wayOptions.differsFrom(options)) {
            if (wayOptions.differsOnlyInRoundTour(options)) {
                getRoutePlan().removeLastLeg();
            } else {
                getRoutePlan().applyWayOptions(options);
            }
            routing.clearGeoJson();
            changed = true;
        }
        // Installed even when nothing differed, so the passed instance always replaces the current
        // one.
        setWayOptions(options);
        return changed;
    }

    /**
     * @return Titel
     */
    public String getTitle() {
        return title;
    }

    /** @return true für veröffentlichte Touren. */
    public boolean isPublished() {
        return published;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** @return true, wenn die Tour eine Aktivität besitzt. */
    public boolean hasActivity() {
        return getActivity() != null;
    }

    public ActivityData getActivityData() {
        return activityData;
    }

    public TourActivity getActivity() {
        return activityData.getActivity();
    }

    public TourActivityTree getActivityTree() {
        return activityData.getTree();
    }

    /**
     * Requires an activity; check hasActivity first.
     */
    public String getActivityId() {
        return getActivity().getTourId();
    }

    /** @return Routingmodus der Tour. */
    public RoutingProfile getRoutingProfile() {
        // Without an activity the profile falls back to Outdoor.
        return hasActivity() ? getActivity().getRoutingType() : RoutingProfile.Outdoor;
    }

    /** @return Kategorie der Tour. */
    public Category getCategory() {
        return hasActivity() ? getActivity().getCategory() : null;
    }
    
    /** @return true wenn die Tour eine Beschreibung besitzt. */
    public boolean hasDescription() {
        return description != null;
    }

    /** @return Beschreibung der Tour. */
    public TourDescription getDescription() {
        return description;
    }
    
    
    /** @return true, wenn für die Tour ein Bildselektor oder Bilder definiert sind. */
    public boolean hasImagesOrSelection() {
        return images != null && images.hasSelectionOrImages();
    }

    public ImageList getImages() {
        return images;
    }

    /** @return Wegoptionen der Tour. */
    public WayOptions getWayOptions() {
        return wayOptions;
    }

    /** @return Anzahl der Etappen. */
    public int getLegCount() {
        return getRoutingContext().getLegCount();
    }

    public RoutePlan getRoutePlan() {
        return getRoutingContext().getRoutingContainer();
    }

    public RoutingContext getRoutingContext() {
        return routing;
    }

    /** @return true, wenn die Tour mehrere Etappen besitzt. */
    public boolean hasMultipleLegs() {
        return routing != null && routing.hasMultipleLegs();
    }

    /** @return true, wenn die Tour Wegpunkte besitzt oder kein Routing hat. */
    public boolean hasWaypoints() {
        // A tour without routing counts as having waypoints.
        return routing == null || routing.hasWaypoints(isRoundTour());
    }

    /** @return true, wenn die Tour eine Rundtour ist. */
    public boolean isRoundTour() {
        return wayOptions != null && getWayOptions().isRoundTour();
    }

    /** Schreibt das Objekt in ein Parcel. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must keep the order the parcel constructor reads. Routing is not written; it is rebuilt
        // from the ID on read.
        dest.writeString(id);
        dest.writeString(title);
        dest.writeByte((byte) (published ? 1 : 0));
        dest.writeParcelable(activityData, 0);
        dest.writeParcelable(description, 0);
        dest.writeParcelable(images, 0);
        dest.writeParcelable(wayOptions, 0);
    }
}
