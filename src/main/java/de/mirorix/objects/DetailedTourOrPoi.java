/*
 * Holds the full detail record of a tour or point of interest on top of TourOrPoi: contact data,
 * descriptive texts, media, difficulties, conditions, geometry and booking data. Many setters
 * unwrap a container object (Region, Comments, Difficulties, Property) into a plain list. Derived
 * getters turn raw fields into display values such as phone and address arrays, a polyline color,
 * map overlays and a map marker. hasEditChanges compares an edited copy against this one through
 * the private has...Changes helpers and ImageList. The overlay set is built once and cached, so a
 * later setGeometry does not rebuild it.
 */
package de.mirorix.objects;

import android.graphics.Color;
import android.location.Location;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import de.mirorix.application.AppConfig2;
import de.mirorix.application.Services;
import de.mirorix.bundles.ImageList;
import de.mirorix.framework.OAModel;
import de.mirorix.images.MarkerIcons;
import de.mirorix.launcher.DateRangeFilter;
import de.mirorix.location.LocationTracker;
import de.mirorix.markers.ArrowPathOverlay;
import de.mirorix.markers.MapOverlay;
import de.mirorix.markers.PolylineData;
import de.mirorix.util.DistanceFormatter;
import de.mirorix.util.GeoUtils;
import de.mirorix.util.TextHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@OAModel
public class DetailedTourOrPoi extends TourOrPoi {
    private String avalancheRegions;
    private String phone;
    private String fax;
    private String email;
    private String homepage;
    private String businessHours;
    private String fee;
    private String tip;
    private String directions;
    private String startingPointDescr;
    private String destination;
    private String gettingThere;
    private String parking;
    private String publicTransit;
    private String equipment;
    private ArrayList<Region> regionList;
    private Property properties;
    private ArrayList<Comment> comments;
    /**
     * Transient, so Java serialization leaves it out and it reads back as null.
     */
    private transient String mGeoGameId;
    private String strokeColor;
    private Images images;
    private String video;
    private String audio;
    private Mountaineering mountaineering;
    private ArrayList<RegionDescription> protectedAreas;
    private RoutingContainer routingContainer;
    private ArrayList<Difficulty> difficulties;
    private Season season;
    private String shortText;
    private String crestDescription;
    private String groundDescription;
    private String literature;
    private String maps;
    private String safetyGuidelines;
    private ArrayList<TourOrPoi> relatedObjects;
    private String additionalInformation;
    private String mapOverlays;
    private Pois pois;
    private Address address;
    private Meta meta;
    private ArrayList<TourOrPoi> tourRecommendations;
    private boolean isOpened;
    private String trackSignage;
    private ArrayList<TourOrPoi> conditions;
    private List<AvalancheReport.AvalancheRegion> avalancheReport;
    private String routingNetwork;
    private String parentId;
    private String activityId;
    private Weather weather;
    private String geometry;
    private String geoJson;

    private Offer offer;
    private int qualityOfExperience;
    private int landscape;
    private int condition;
    private int technique;
    private String bookingUrl;
    private String bookingTitle;
    private List<TourOrPoi> stageTours;
    private boolean winterActivity;
    private ElevationProfile elevationProfile;

    private long extractionTime;

    /**
     * Records whether setOpened ever received a non-null value, so that "closed" (isOpened false,
     * this true) can be told apart from "unknown" (both false).
     */
    private boolean hasOpenedState;
    
    /**
     * Starts from getImages() and appends each gallery image of each comment in comment order.
     * With no images field and no comments the result is an empty list, not null.
     */
    public ArrayList<Images.Image> getGalleryImages() {
        ArrayList<Images.Image> galleryImages = getImages();
        if (hasComments()) {
            for (Comment comment : getComments()) {
                if (comment.hasGalleryImages()) {
                    for (Images.Image image : comment.getGalleryImages()) {
                        // contains relies on Image.equals, so an image that appears both on the
                        // object and in a comment, or in two comments, is listed only once.
                        if (!galleryImages.contains(image)) {
                            galleryImages.add(image);
                        }
                    }
                }
            }
        }
        return galleryImages;
    }

    /**
     * Builds a tel: URI from the digits of the number. For example "+49 (0) 12-3" becomes
     * "tel:0049012". A null number gives null, while a number with no digits gives the bare
     * "tel:".
     */
    private String getPhoneNumberHref(final String phone) {
        String phoneHref = null;
        if (phone != null) {
            // replace all non numeric characters; replace the + sign with 00
            StringBuffer tmpPhoneBuffer = new StringBuffer("");
            for (int i = 0; i < phone.length(); i++) {
                // The '+' test and the digit test are independent, so a '+' adds "00" and is then
                // skipped as a non-digit.
                if (phone.charAt(i) == '+') {
                    tmpPhoneBuffer.append("00");
                }
                if (Character.isDigit(phone.charAt(i))) {
                    tmpPhoneBuffer.append(phone.charAt(i));
                }
            }
            phoneHref = "tel:" + tmpPhoneBuffer.toString();
        }
        return phoneHref;
    }

    /**
     * Returns true as soon as any compared field differs between this object and the edited one.
     * Text fields go through TextHelper.sameText, numeric ratings and the published flag compare
     * directly, and lists compare element by element in order. The edited object must not be null,
     * because its getters are called unconditionally.
     */
    public boolean hasEditChanges(DetailedTourOrPoi edited) {
        return ((!TextHelper.sameText(getTitle(), edited.getTitle())) || (isPublished() != edited.isPublished())
                || (!TextHelper.sameText(getActivityId(), edited.getActivityId()))
                || (getCondition() != edited.getCondition()) || (getQualityOfExperience() != edited
                .getQualityOfExperience()) || (getLandscape() != edited.getLandscape())
                || hasDifficultyChanges(edited.getDifficulties()) || hasSeasonChanges(edited.getSeason())
                || hasPropertyChanges(edited.getProperties()) || (!TextHelper.sameText(getShortText(), edited.getShortText()))
                || (!TextHelper.sameText(getLongText(), edited.getLongText()))
                || (!TextHelper.sameText(getDirections(), edited.getDirections()))
                || (!TextHelper.sameText(getStartingPoint(), edited.getStartingPoint()))
                || (!TextHelper.sameText(getDestination(), edited.getDestination()))
                || (!TextHelper.sameText(getGettingThere(), edited.getGettingThere()))
                || (!TextHelper.sameText(getParking(), edited.getParking()))
                || (!TextHelper.sameText(getPublicTransit(), edited.getPublicTransit()))
                || hasImageChanges(edited) || (!TextHelper.sameText(getGeometry(), edited.getGeometry())));
    }

    /**
     * Wraps both objects in ImageList and lets that class decide whether their image sets differ.
     */
    private boolean hasImageChanges(DetailedTourOrPoi edited) {
        ImageList images = new ImageList(this);
        ImageList changed = new ImageList(edited);
        return images.isDifferentFrom(changed);
    }

    /**
     * A null list against a non-null one counts as a change, even when the non-null list is empty.
     * Two lists of equal size are then compared by difficulty id at each index, so the same
     * difficulties in another order also count as a change.
     */
    private boolean hasDifficultyChanges(ArrayList<Difficulty> changed) {
        boolean hasChanges = (difficulties == null && changed != null)
                || (difficulties != null && changed == null);
        if (!hasChanges && difficulties != null && changed != null) {
            hasChanges |= difficulties.size() != changed.size();
            if (!hasChanges) {
                for (int i = 0; i < difficulties.size(); i++) {
                    if (difficulties.get(i).getId() != changed.get(i).getId()) {
                        hasChanges = true;
                        break;
                    }
                }
            }
        }
        return hasChanges;
    }

    /**
     * Same scheme as hasDifficultyChanges, but over the unwrapped property lists and comparing
     * each entry's tag with TextHelper.sameText. Both sides null means no change.
     */
    private boolean hasPropertyChanges(ArrayList<Property> changed) {
        boolean hasChanges = (getProperties() == null && changed != null)
                || (getProperties() != null && changed == null);
        if (!hasChanges && getProperties() != null && changed != null) {
            hasChanges |= (getProperties().size() != changed.size());
            if (!hasChanges) {
                for (int i = 0; i < getProperties().size(); i++) {
                    if (!TextHelper.sameText(getProperties().get(i).getTag(), changed
                            .get(i).getTag())) {
                        hasChanges = true;
                        break;
                    }
                }
            }
        }
        return hasChanges;
    }

    /**
     * Null handling matches the list helpers. When both seasons exist, the comparison is left to
     * Season.hasChanges.
     */
    private boolean hasSeasonChanges(Season change) {
        boolean hasChanges = (season == null && change != null)
                || (season != null && change == null);
        if (!hasChanges && season != null && change != null) {
            hasChanges = season.hasChanges(change);
        }
        return hasChanges;
    }

    public void deleteRoutingContainer() {
        routingContainer = null;
    }

    /**
     * An explicit activityId always wins. Without one, a known routingNetwork name maps to a fixed
     * id string, and an unknown or null network yields null. The derived id is only returned,
     * never stored in the field.
     */
    public String getActivityId() {
        String activityId = this.activityId;
        if (activityId == null && routingNetwork != null) {
            switch (routingNetwork) {
                case "MTB":
                    activityId = "5101";
                    break;
                case "RacingBike":
                    activityId = "5102";
                    break;
                case "Cycling":
                    activityId = "5103";
                    break;
                case "LongDistanceCycling":
                    activityId = "5104";
                    break;
                case "Transalp":
                    activityId = "5100";
                    break;
                case "Skiing":
                    activityId = "5124";
                    break;
                case "Outdoor":
                    activityId = "5143";
                    break;
                default:
                    break;
            }
        }
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public void setBookingUrl(String bookingUrl) {
        this.bookingUrl = bookingUrl;
    }

    /**
     * By operator precedence this reads as (offer present and the offer allows the link) or a
     * bookingUrl is set. A direct bookingUrl therefore shows the link even when an offer says not
     * to.
     */
    public boolean showBookingLink() {
        return offer != null && offer.showBookingLink()
                || bookingUrl != null;
    }

    /**
     * When an offer is present its URL is returned, even if it is null and bookingUrl is set.
     */
    public String getBookingUrl() {
        return offer != null ? offer.getBookingUrl() : bookingUrl;
    }

    public String getBookingTitle() {
        return bookingTitle;
    }

    public void setBookingTitle(String bookingTitle) {
        this.bookingTitle = bookingTitle;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public boolean hasMountaineering() {
        return mountaineering != null && mountaineering.hasValues();
    }

    /**
     * Both this method and getLocalImages classify images with TextHelper.isLocalImageId, so they
     * always agree on which images count as local.
     */
    public boolean hasLocalImages() {
        for (Images.Image image : getImages()) {
            if (TextHelper.isLocalImageId(image.getId())) {
                return true;
            }
        }
        return false;
    }

    public ArrayList<Images.Image> getLocalImages() {
        ArrayList<Images.Image> local = new ArrayList<Images.Image>();
        for (Images.Image image : getImages()) {
            if (TextHelper.isLocalImageId(image.getId())) {
                local.add(image);
            }
        }
        return local;
    }

    public Offer getOffer() {
        return offer;
    }

    public void setOffer(Offer offer) {
        this.offer = offer;
    }

    @SuppressWarnings("unused")
    public boolean isWinterActivity() {
        return winterActivity;
    }

    /**
     * Built only once, and only for tour types that provide additional map data and have a
     * geometry. Otherwise the cached field is returned as is, which stays null until the
     * conditions are met. The set holds a line overlay and an arrow overlay that share one color
     * and the same geometry.
     */
    @Override
    public Set<MapOverlay> getAdditionalData() {
        if (providesAdditionalMapData() && getType().isTour()
                && getGeometry() != null && mAdditionalData == null) {
            mAdditionalData = new HashSet<MapOverlay>();
            // The color takes its red, green and blue from the lower three bytes of the hash code,
            // at alpha 200. For example, hash 0x12345678 gives red 0x34, green 0x56 and blue 0x78,
            // so each object keeps a stable color for as long as its hash code stays the same.
            int hashCode = this.hashCode();
            int color = Color.argb(200, Color.red(hashCode), Color.green(hashCode),
                    Color.blue(hashCode));
            mAdditionalData.add(new PolylineData(getId(), color, getGeometry(), 3000));
            mAdditionalData.add(new ArrowPathOverlay(getId(), color, getGeometry(), 3000));
        }
        return mAdditionalData;
    }

    /**
     * Transient cache, so after Java deserialization it is null and getAdditionalData builds it
     * again on the next call.
     */
    private transient Set<MapOverlay> mAdditionalData;

    public RoutingContainer getRoutingContainer() {
        return routingContainer;
    }

    /**
     * Always returns four non-null strings in the order street, house number, zip code, town. Any
     * missing part, or a missing address, becomes "".
     */
    public String[] getAddressStringArray() {
        Address tempAddress = getAddress();
        String tmpStreet = "";
        String tmpNumber = "";
        String tmpZip = "";
        String tmpTown = "";
        if (tempAddress != null) {
            tmpStreet = tempAddress.getStreet();
            if (tmpStreet == null) {
                tmpStreet = "";
            }
            // A house number without a street is dropped, so the house number is only shown next
            // to a street.
            tmpNumber = tmpStreet.equals("") ? "" : tempAddress
                    .getHouseNumber();
            if (tmpNumber == null) {
                tmpNumber = "";
            }
            tmpZip = tempAddress.getZipCode();
            if (tmpZip == null) {
                tmpZip = "";
            }
            tmpTown = tempAddress.getTown();
            if (tmpTown == null) {
                tmpTown = "";
            }
        }
        return new String[] { tmpStreet, tmpNumber, tmpZip, tmpTown };
    }

    /**
     * Returns { display text, digits-only dial string, fax text }. A missing phone or fax, or a
     * phone or fax stored as "/", yields "" for its parts. Unlike getPhoneHref, the dial string
     * here carries no "tel:" prefix.
     */
    public String[] getPhoneStringArray() {
        String tmpPhoneText = "";
        StringBuffer tmpPhoneBuffer = new StringBuffer("");
        String tmpPhone = getPhone();
        if (tmpPhone != null && !tmpPhone.equals("/")) {
            // replace all non numeric characters; replace the + sign with 00
            for (int i = 0; i < tmpPhone.length(); i++) {
                if (tmpPhone.charAt(i) == '+') {
                    tmpPhoneBuffer.append("00");
                }
                if (Character.isDigit(tmpPhone.charAt(i))) {
                    tmpPhoneBuffer.append(tmpPhone.charAt(i));
                }
            }
            // The display text keeps the number exactly as stored, behind an HTML
            // character-reference prefix. Only the dial string is reduced to digits.
            tmpPhoneText = "&#x260E " + tmpPhone;
        }
        String tmpFax = getFax();
        // A fax of "/" is treated like a missing fax.
        if (tmpFax != null && !tmpFax.equals("/")) {
            String separator = "";
            if (tmpFax.startsWith("/") && tmpPhoneText.contains("/")) {
                // The prefix "&#x260E " is 8 characters and holds no '/', so any '/' in the text
                // sits at index 8 or later and this substring is valid. It copies the phone's part
                // before its first '/'. For example, phone "08321 / 123" and fax "/ 456" give
                // "Fax: 08321 / 456".
                separator = tmpPhoneText.substring(8,
                        tmpPhoneText.indexOf('/'));
            }
            tmpFax = "Fax: " + separator + tmpFax;
        } else {
            tmpFax = "";
        }
        // href string does not need formatting
        String hrefString = tmpPhoneBuffer.toString();
        return new String[] { tmpPhoneText, hrefString, tmpFax };
    }

    /**
     * Accepts only 7-character (#RRGGBB) or 9-character (#AARRGGBB) strings. Anything else, or a
     * string Color.parseColor rejects, falls back to a red at alpha 200.
     */
    public int getPolylineColor() {
        int returnVal;
        if (strokeColor != null
                && (strokeColor.length() == 7 || strokeColor.length() == 9)) {
            if (strokeColor.length() == 7) {
                // Inserting c8 after '#' adds alpha 0xc8, which is 200, matching the fallback's
                // opacity. For example "#3366ff" becomes "#c83366ff". The result is written back
                // to strokeColor, so later calls see the 9-character form and skip this step.
                strokeColor = strokeColor.replace("#", "#c8");
            }
            try {
                returnVal = Color.parseColor(strokeColor);
            } catch (Exception e) {
                e.printStackTrace();
                returnVal = Color.argb(200, 255, 50, 50);
            }
        } else {
            returnVal = Color.argb(200, 255, 50, 50);
        }
        return returnVal;
    }

    public boolean hasRegions() {
        return regionList != null && regionList.size() > 0;
    }

    public boolean hasAuthorData() {
        return getMeta() != null && (getMeta().getAuthor() != null || getMeta()
                .getSource() != null);
    }

    public boolean hasConditionIds() {
        return conditions != null && conditions.size() > 0;
    }

    /**
     * True if at least one non-null condition entry passes isInTime for the one-year range. It
     * stops at the first match and uses the same filter as getValidConditions.
     */
    public boolean hasValidConditions() {
        boolean hasValidCondition = false;
        if (conditions != null) {
            for (TourOrPoi condition : conditions) {
                if (condition != null && condition.isInTime(DateRangeFilter.ONE_YEAR)) {
                    hasValidCondition = true;
                    break;
                }
            }
        }
        return hasValidCondition;
    }

    /**
     * Returns a new list, which is empty rather than null when there are no conditions or none
     * within the one-year range.
     */
    public ArrayList<TourOrPoi> getValidConditions() {
        ArrayList<TourOrPoi> valid = new ArrayList<TourOrPoi>();
        if (conditions != null) {
            for (TourOrPoi condition : conditions) {
                if (condition != null && condition.isInTime(DateRangeFilter.ONE_YEAR)) {
                    valid.add(condition);
                }
            }
        }
        return valid;
    }

    /**
     * False when there are no difficulties at all. It is also false when a technique rating above
     * 0 is set and at most one difficulty exists. Every other case is true.
     */
    public boolean hasNonTechniqueDifficulties() {
        if (difficulties == null || difficulties.size() == 0) {
            return false;
        } else {
            if (getTechnique() > 0 && difficulties.size() <= 1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Parses the raw geometry and compares its first and last points. A tour is round when their
     * distance, as computed by the routeguidance GeoUtils helper, is below 10. Geometries with
     * fewer than two points are never round.
     */
    public boolean isRoundTour() {
        boolean isRoundtour = false;
        if (geometry != null) {
            ArrayList<Location> locations = GeoUtils.parseLocations(this
                    .geometry);
            if (locations.size() > 1) {
                isRoundtour = de.mirorix.routeguidance.GeoUtils
                        .distanceBetween(locations.get(0),
                                locations.get(locations.size() - 1)) < 10f;
            }
        }
        return isRoundtour;
    }
    
    // getter & setter

    public ArrayList<Property> getProperties() {
        // Unwraps the Property container and returns null when no container is set, so callers
        // must check for null.
        return properties != null ? properties.getProperties() : null;
    }

    public void setProperties(Property properties) {
        this.properties = properties;
    }

    public boolean hasProtectedAreas() {
        return protectedAreas != null && protectedAreas.size() > 0;
    }

    public boolean hasProperties() {
        return getProperties() != null && getProperties().size() > 0;
    }

    public long getExtractionTime() {
        return extractionTime;
    }

    public boolean hasDifficulties() {
        return difficulties != null && difficulties.size() > 0;
    }

    public ArrayList<Difficulty> getDifficulties() {
        return difficulties;
    }

    public Season getSeason() {
        return season;
    }

    public String getShortText() {
        return shortText;
    }

    public String getGroundDescription() {
        return groundDescription;
    }

    public String getLiterature() {
        return literature;
    }

    public String getMaps() {
        return maps;
    }

    public String getSafetyGuidelines() {
        return safetyGuidelines;
    }

    public ArrayList<RegionDescription> getProtectedAreas() {
        return protectedAreas;
    }

    public ArrayList<Region> getRegions() {
        return regionList;
    }

    public ArrayList<Comment> getComments() {
        return comments;
    }

    public ArrayList<TourOrPoi> getRelatedObjects() {
        return relatedObjects;
    }

    public ArrayList<TourOrPoi> getTourRecommendations() {
        return tourRecommendations;
    }

    public String getAuthorId() {
        return meta != null ? meta.getAuthorId() : null;
    }

    public String getAvalancheRegions() {
        return avalancheRegions;
    }

    public List<AvalancheReport.AvalancheRegion> getAvalancheReport() {
        return avalancheReport;
    }

    public String getPhone() {
        return phone;
    }

    public String getFax() {
        return fax;
    }

    public String getEmail() {
        return email;
    }

    public String getHomepage() {
        return homepage;
    }

    public String getHomepageString() {
        String returnString = getHomepage();
        if (returnString != null) {
            if (!returnString.contains("http://") && !returnString.contains("https://")) {
                returnString = "http://" + returnString;
            }
        } else {
            returnString = "";
        }
        return returnString;
    }

    public String getBusinessHours() {
        return businessHours;
    }

    public String getFees() {
        return fee;
    }

    public String getTip() {
        return tip;
    }

    /**
     * Uses the long text, falling back to the short text and then to the title. The HTML markup is
     * removed through Html.fromHtml, and a newline is appended.
     */
    public String getShareableDescription() {
        String text = getLongText();
        if (text == null) {
            text = getShortText();
        }
        if (text == null) {
            text = getTitle();
        }
        Spanned spanned = Html.fromHtml(text);
        return new SpannableString(spanned).toString().concat("\n");
    }

    public String getDirections() {
        return directions;
    }

    public String getStartingPoint() {
        return startingPointDescr;
    }

    public String getDestination() {
        return destination;
    }

    public String getGettingThere() {
        return gettingThere;
    }

    public String getParking() {
        return parking;
    }

    public String getPublicTransit() {
        return publicTransit;
    }

    public String getEquipment() {
        return equipment;
    }

    public String getMapOverlays() {
        return mapOverlays;
    }

    public String getAdditionalInformation() {
        return additionalInformation;
    }

    public String getAudio() {
        return audio;
    }

    public String getVideo() {
        return video;
    }

    public String getGeoGameId() {
        return mGeoGameId;
    }

    public void setGeoGameId(String mGeoGameId) {
        this.mGeoGameId = mGeoGameId;
    }

    public void setGeoJson(String geoJson) {
        this.geoJson = geoJson;
    }

    public String getGeoJson() {
        return geoJson;
    }

    public boolean hasGeoJson() {
        return TextHelper.isNotBlank(geoJson);
    }

    public boolean hasGalleryImages() {
        boolean has = hasImages();
        if (!has) {
            if (hasComments()) {
                for (Comment comment : getComments()) {
                    // check whether an image gallery is available
                    if (comment.hasGalleryImages()) {
                        has = true;
                        break;
                    }
                }
            }
        }
        return has;
    }

    public ArrayList<Images.Image> getImages() {
        return images != null ? images.getImages() : new ArrayList<Images.Image>();
    }

    public boolean hasImages() {
        return (images != null && images.hasImages());
    }

    public ElevationProfile getElevationProfile() {
        return elevationProfile;
    }

    /**
     * Returns null when either coordinate is NaN, so callers must check for null before adding the
     * marker. Otherwise it places the title and snippet at the object's position.
     */
    @Override
    public MarkerOptions toMarkerOptions() {

        MarkerOptions mo = null;

        if (!Double.isNaN(getLatitude()) && !Double.isNaN(getLongitude())) {
            BitmapDescriptor icon;
            // Audio takes precedence over video when both are set and both guides are included in
            // the app configuration.
            if (audio != null && AppConfig2.isAudioguideIncluded()) {
                icon = MarkerIcons.audioMarker(getIconName());
            } else if (video != null && AppConfig2.isVideoguideIncluded()) {
                icon = MarkerIcons.videoMarker(getIconName());
            } else {
                icon = MarkerIcons.defaultMarker(getIconName());
            }
            LatLng latLng = new LatLng(getLatitude(), getLongitude());
            mo = new MarkerOptions().position(latLng).title(getTitle())
                    .snippet(getSnippetString(true)).icon(icon);
        }
        return mo;
    }

    public Mountaineering getMountaineering() {
        return mountaineering;
    }

    public boolean hasComments() {
        return comments != null && comments.size() > 0;
    }

    /**
     * Requires a comma, so a non-null geometry without one counts as absent here, though
     * getAdditionalData and isRoundTour only test for null.
     */
    public boolean hasGeometry() {
        return geometry != null && geometry.contains(",");
    }

    public String getGeometry() {
        return geometry;
    }

    public void setGeometry(String geometry) {
        this.geometry = geometry;
    }

    public String getEncodedGeometry() {
        return GeoUtils.encodePolyline(geometry);
    }

    public Address getAddress() {
        return address;
    }

    public Meta getMeta() {
        return meta;
    }

    public Pois getPois() {
        return pois;
    }

    public void setTourRecommendations(ArrayList<TourOrPoi> tourRecommendations) {
        this.tourRecommendations = tourRecommendations;
    }

    /**
     * Read from the mountain-hut data of the base class and null when there is none.
     */
    public String getCellPhone() {
        return getMountainHut() != null ? getMountainHut().getCellPhone() : null;
    }

    /**
     * Both href getters share getPhoneNumberHref, so the same digit and '+' rules and the null-in,
     * null-out behaviour apply to each.
     */
    public String getCellPhoneHref() {
        return getPhoneNumberHref(getCellPhone());
    }

    public String getPhoneHref() {
        return getPhoneNumberHref(getPhone());
    }

    public Weather getWeather() {
        return weather;
    }

    public void setWeather(Weather weather) {
        this.weather = weather;
    }

    /**
     * Own content means that stored community credentials exist and that their user id equals the
     * author id from meta. Without meta the author id is null and the equality fails.
     */
    public boolean isOwnContent() {
        return Services.getCommunityPreferences().hasCredentials()
                && Services.getCommunityPreferences().getUserId().equals(getAuthorId());
    }

    /**
     * Widens the base-class check, so any tour authored by the signed-in user also counts as an
     * own tour.
     */
    @Override
    public boolean isOwnTour() {
        boolean result = super.isOwnTour();
        if (!result && isOwnContent() && isTour()) {
            result = true;
        }
        return result;
    }

    /**
     * When the object has no geolocation, null is passed as the target position. The current
     * position comes from the LocationTracker singleton.
     */
    public String getDistanceString() {
        Location position = null;
        if (hasGeolocation()) {
            position = new Location("POI");
            double latitude = getLatitude();
            double longitude = getLongitude();
            position.setLatitude(latitude);
            position.setLongitude(longitude);
        }
        return DistanceFormatter.formatDistanceBetween(
                LocationTracker.getInstance().getLocation(), position);
    }

    /**
     * Ski resorts with an address give "town street number zip", skipping null parts, and give ""
     * when all parts are null. Any other object with a geolocation gives "latitude,longitude", for
     * example "47.5,10.2". Otherwise the result is "".
     */
    public String getLocationForNavigation() {
        String locationString = "";
        if (is(OoiType.SKIRESORT) && address != null) {
            if (address.getTown() != null) {
                locationString += address.getTown() + " ";
            }
            if (address.getStreet() != null) {
                locationString += address.getStreet() + " ";
            }
            if (address.getHouseNumber() != null) {
                locationString += address.getHouseNumber() + " ";
            }
            if (address.getZipCode() != null) {
                locationString += address.getZipCode();
            }
        } else if ("".equals(locationString) && hasGeolocation()) {
            locationString = getLatitude() + "," + getLongitude();
        }
        return locationString;
    }
    
    public void setAddress(Address address) {
        this.address = address;
    }

    public void setPois(Pois pois) {
        this.pois = pois;
    }

    /**
     * A null argument leaves the previous region list in place rather than clearing it.
     * setComments and setDifficulties follow the same rule.
     */
    public void setRegions(Region regions) {
        if (regions != null) {
            regionList = regions.getRegion();
        }
    }

    public void setMeta(Meta meta) {
        this.meta = meta;
    }

    public void setAvalancheRegions(String avalanche) {
        this.avalancheRegions = avalanche;
    }

    public void setAvalancheReport(List<AvalancheReport.AvalancheRegion> avalancheReport) {
        this.avalancheReport = avalancheReport;
    }

    public void setElevationProfile(ElevationProfile elevationProfile) {
        this.elevationProfile = elevationProfile;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setHomepage(String homepage) {
        this.homepage = homepage;
    }

    public void setBusinessHours(String businessHours) {
        this.businessHours = businessHours;
    }

    public void setFees(String fees) {
        this.fee = fees;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public void setDirections(String directions) {
        this.directions = directions;
    }

    public void setStartingPoint(String startingPoint) {
        this.startingPointDescr = startingPoint;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public void setGettingThere(String gettingThere) {
        this.gettingThere = gettingThere;
    }

    public void setParking(String parking) {
        this.parking = parking;
    }

    public void setPublicTransit(String publicTransit) {
        this.publicTransit = publicTransit;
    }

    public void setEquipment(String equipment) {
        this.equipment = equipment;
    }

    public void setStrokeColor(String strokeColor) {
        this.strokeColor = strokeColor;
    }

    public void setImages(Images images) {
        this.images = images;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public void setComments(Comments comments) {
        if (comments != null) {
            this.comments = comments.getComments();
        }
    }

    public void setProtectedAreas(ArrayList<RegionDescription> protectedAreas) {
        this.protectedAreas = protectedAreas;
    }

    public void setDifficulties(Difficulties difficulties) {
        if (difficulties != null) {
            this.difficulties = difficulties.getDifficulties();
        }
    }

    public void setSeason(Season season) {
        this.season = season;
    }

    public void setShortText(String shortText) {
        this.shortText = shortText;
    }

    public void setGroundDescription(String groundDescription) {
        this.groundDescription = groundDescription;
    }

    public void setLiterature(String literature) {
        this.literature = literature;
    }

    public void setMaps(String maps) {
        this.maps = maps;
    }

    public void setSafetyGuidelines(String safetyGuidelines) {
        this.safetyGuidelines = safetyGuidelines;
    }

    public void setRelatedObjects(ArrayList<TourOrPoi> relatedObjects) {
        this.relatedObjects = relatedObjects;
    }

    public void setAdditionalInformation(String additionalInformation) {
        this.additionalInformation = additionalInformation;
    }

    public void setMapOverlays(String mapOverlays) {
        this.mapOverlays = mapOverlays;
    }

    public void setMountaineering(Mountaineering mountaineering) {
        this.mountaineering = mountaineering;
    }

    public void setExtractionTime(long l) {
        extractionTime = l;
    }

    public boolean isOpened() {
        return isOpened;
    }

    /**
     * Keeps three states in two booleans. null gives no state and not opened, TRUE gives a state
     * and opened, and FALSE gives a state and not opened.
     */
    public void setOpened(Boolean opened) {
        hasOpenedState = opened != null;
        this.isOpened = opened != null && opened;
    }

    public boolean hasOpenedState() {
        return hasOpenedState;
    }

    public void setTrackSignage(String trackSignage) {
        this.trackSignage = trackSignage;
    }

    public String getTrackSignage() {
        return trackSignage;
    }

    public void setCondition(int condition) {
        this.condition = condition;
    }

    public int getCondition() {
        return condition;
    }

    public void setConditions(ArrayList<TourOrPoi> conditions) {
        this.conditions = conditions;
    }

    /**
     * Returns the same conditions list that setConditions stored. It holds full TourOrPoi entries
     * rather than plain ids.
     */
    public ArrayList<TourOrPoi> getConditionIds() {
        return conditions;
    }

    public int getQualityOfExperience() {
        return qualityOfExperience;
    }

    public void setQualityOfExperience(int qualityOfExperience) {
        this.qualityOfExperience = qualityOfExperience;
    }

    public int getLandscape() {
        return landscape;
    }

    public void setLandscape(int landscape) {
        this.landscape = landscape;
    }

    public void setCrestDescription(String crestDescription) {
        this.crestDescription = crestDescription;
    }

    public String getCrestDescription() {
        return crestDescription;
    }

    /**
     * Values above 6 read as 0, so hasNonTechniqueDifficulties treats them as no technique rating.
     * Negative values are passed through unchanged.
     */
    public int getTechnique() {
        return technique > 6 ? 0 : technique;
    }

    public void setTechnique(int technique) {
        this.technique = technique;
    }

    public List<TourOrPoi> getStageTours() {
        return stageTours;
    }

    public void setStageTours(List<TourOrPoi> stageTours) {
        this.stageTours = stageTours;
    }

    public void setWinterActivity(boolean winterActivity) {
        this.winterActivity = winterActivity;
    }

}
