/*
 * Holds the full detail record of a tour, offer or point, and transform() turns it into the
 * DetailedTourOrPoi that the rest of the app works with. transform() first copies the fields every
 * kind shares. It then branches on getFrontendtype(): tours get route, timing, elevation, rating
 * and climbing data, and every other type gets contact, booking and a position parsed from the
 * geometry string, plus an Offer block for offers. After the branch, meta, labels, sub-categories
 * and category are copied for all kinds. No accessor for these fields is declared here, and
 * transform is their only reader in this class.
 */
package de.mirorix.objects;

import de.mirorix.framework.OAModel;
import de.mirorix.objects.Media.MediaElement;

import java.util.ArrayList;
import java.util.List;

@OAModel
public class DetailedWebTourOrPoi extends WebTourOrPoi {

    private String additionalInformation;
    private Address address;
    private String avalancheRegions;
    private boolean belayStationDrillingBolt;
    private boolean belayStationMobileSaftyAgent;
    private boolean belayStationNormalBolt;
    private boolean belayStationRedirectionRoping;
    /**
     * Only the first entry is read, and only by transform for non-tours.
     */
    private Booking[] booking;
    private String bookingUrl;
    private String businessHours;
    private int climbingLengthDuration;
    private String climbingLengthMeter;
    private Comments comments;
    private String creatorMaintainer;
    private String crestDescription;
    private Conditions currentConditions;
    private int descentDuration;
    private String descentMeter;
    private String destination;
    private Difficulties difficulties;
    private String directions;
    private int duration;
    private String durationText;
    private ElevationProfile elevationProfile;
    private String email;
    private String equipment;
    private Exposition exposition;
    private String fax;
    private String fee;
    private String firstAscent;
    private String geoJson;
    private String gettingThere;
    private String groundDescription;
    private String homepage;
    private Images images;
    private boolean intermediateBelayDrillingBolt;
    private boolean intermediateBelayMobileSaftyAgent;
    private boolean intermediateBelayNormalBolt;
    private boolean intermediateBelaySporadicBolt;
    private int joinPointDuration;
    private String joinPointMeter;
    private LineOptions lineOptions;
    private String literature;
    private String longExtender;
    private String maps;
    /**
     * Only the first audio URL and the first video URL reach the result.
     */
    private Media media;
    private String offerBegin;
    private String offerEnd;
    private int offererId;
    private String offererName;
    private String onlineBegin;
    private String onlineEnd;
    /**
     * Boxed, so it can be null, and transform passes it on as it is.
     */
    private Boolean opened;
    private String parking;
    private String phone;
    private Pois pois;
    private de.mirorix.objects.Property properties;
    private String publicTransit;
    /**
     * Holds ids only, and transform wraps each one in a TourOrPoi stub.
     */
    private ArrayList<String> relatedOOI;
    private RiskPotential riskPotential;
    private String ropelength;
    private String safetyGuidelines;
    private Season season;
    private String services;
    private String shortText;
    /**
     * Parent id of a stage part, copied as the parent id when isStageTour() holds.
     */
    private String stageTour;
    /**
     * Stages of a parent tour, passed on when isStagesTour() holds.
     */
    private List<TourOrPoi> stageTours;
    private String startingPointDescr;
    private String terms;
    private String tip;
    private ArrayList<TourOrPoi> tourRecommendations;
    private String trackSignage;
    /**
     * Goes to setActivityId, not to setType.
     */
    private String type;
    private String wallHeight;
    private boolean winterActivity;

    public DetailedWebTourOrPoi() {

    }

    /**
     * Builds a new DetailedTourOrPoi on each call. Absent optional parts are skipped, so those
     * target values stay as the target's constructor leaves them. The exceptions are coordinates
     * in both branches, and time and elevation for tours, which are set to zero explicitly.
     */
    @Override
    public DetailedTourOrPoi transform() {
        DetailedTourOrPoi detailedTourOrPoi = new DetailedTourOrPoi();

        // The result's type comes from getFrontendtype(), while this class's type field becomes
        // the activity id, so the two are separate values.
        detailedTourOrPoi.setType(getFrontendtype());
        detailedTourOrPoi.setId(getId());
        detailedTourOrPoi.setTitle(getTitle());
        detailedTourOrPoi.setActivityId(type);
        detailedTourOrPoi.setShortText(shortText);
        detailedTourOrPoi.setLongText(getLongText());
        // Only the id of the primary image is kept, and without one the image id stays unset.
        PrimaryImage primaryImage = getPrimaryImage();
        if (primaryImage != null) {
            detailedTourOrPoi.setImageid(primaryImage.getId());
        }
        detailedTourOrPoi.setImages(images);
        // Only the first entry of each list is used, and only its URL. A null list, an empty list
        // or a null first entry leaves that value unset.
        if (media != null) {
            ArrayList<MediaElement> audioList = media.getAudio();
            if (audioList != null && !audioList.isEmpty()) {
                MediaElement firstAudio = audioList.get(0);
                if (firstAudio != null) {
                    detailedTourOrPoi.setAudio(firstAudio.getUrl());
                }
            }
            ArrayList<MediaElement> videoList = media.getVideo();
            if (videoList != null && !videoList.isEmpty()) {
                MediaElement firstVideo = videoList.get(0);
                if (firstVideo != null) {
                    detailedTourOrPoi.setVideo(firstVideo.getUrl());
                }
            }
        }

        // Regions are passed on whole and their ids are also flattened into a list, with null ids
        // dropped. If the regions object exists but its region list is null, the id list is set
        // empty; if getRegions() is null, no id list is set at all.
        detailedTourOrPoi.setRegions(getRegions());
        if (getRegions() != null) {
            ArrayList<Region> regions = getRegions().getRegion();

            ArrayList<String> regionIds = new ArrayList<String>();
            if (regions != null) {
                for (Region region : regions) {
                    String regionId = region.getId();
                    if (regionId != null) {
                        regionIds.add(regionId);
                    }
                }
            }

            detailedTourOrPoi.setRegionIds(regionIds);
        }

        detailedTourOrPoi.setDayOfInspection(getDayOfInspection());
        detailedTourOrPoi.setRiskDescription(getRiskDescription());
        detailedTourOrPoi.setWeatherDescription(getWeatherDescription());
        detailedTourOrPoi.setPriceText(getPriceText());
        detailedTourOrPoi.setPrice(getPrice());
        detailedTourOrPoi.setAltitude(getAltitude());
        detailedTourOrPoi.setSeason(season);
        detailedTourOrPoi.setWinterActivity(winterActivity);
        detailedTourOrPoi.setOpened(opened);
        detailedTourOrPoi.setComments(comments);
        detailedTourOrPoi.setGettingThere(gettingThere);
        detailedTourOrPoi.setParking(parking);
        detailedTourOrPoi.setPublicTransit(publicTransit);
        // Each id becomes a TourOrPoi with only its id set, in the same order, e.g. ids ["a","b"]
        // give two stubs. A null list leaves related objects unset, and an empty list sets an
        // empty one.
        if (relatedOOI != null) {
            ArrayList<TourOrPoi> objectsOfInterest = new ArrayList<TourOrPoi>();
            for (int i = 0; i < relatedOOI.size(); i++) {
                TourOrPoi tourOrPoi = new TourOrPoi();
                tourOrPoi.setId(relatedOOI.get(i));
                objectsOfInterest.add(tourOrPoi);
            }
            detailedTourOrPoi.setRelatedObjects(objectsOfInterest);
        }
        // Only the inner conditions value is passed on, not the wrapper.
        if (currentConditions != null) {
            detailedTourOrPoi.setConditions(currentConditions.getConditions());
        }

        // Tours take their position from the starting point, and the geometry string is passed on
        // raw instead of being parsed.
        if (getFrontendtype().equals(OoiType.TOUR)) {
            detailedTourOrPoi.setGeoJson(geoJson);
            // A missing starting point, time or elevation yields zeros rather than leaving those
            // values unset.
            if (getStartingPoint() == null) {
                detailedTourOrPoi.setLatitude(0.0d);
                detailedTourOrPoi.setLongitude(0.0d);
            } else {
                detailedTourOrPoi.setLatitude(getStartingPoint().getLat());
                detailedTourOrPoi.setLongitude(getStartingPoint().getLon());
            }
            detailedTourOrPoi.setLength(getLength());

            Time time = getTime();
            if (time == null) {
                detailedTourOrPoi.setTime(0);
            } else {
                detailedTourOrPoi.setTime(time.getMin());
            }
            Elevation elevation = getElevation();
            if (elevation == null) {
                detailedTourOrPoi.setAscent(0);
                detailedTourOrPoi.setDescent(0);
                detailedTourOrPoi.setMinAltitude(0.0d);
                detailedTourOrPoi.setMaxAltitude(0.0d);
            } else {
                detailedTourOrPoi.setAscent(elevation.getAscent());
                detailedTourOrPoi.setDescent(elevation.getDescent());
                detailedTourOrPoi.setMinAltitude(elevation.getMinAltitude());
                detailedTourOrPoi.setMaxAltitude(elevation.getMaxAltitude());
            }
            detailedTourOrPoi.setDifficulties(difficulties);
            // Without a rating, none of the seven rating values is set.
            Rating rating = getRating();
            if (rating != null) {
                detailedTourOrPoi.setDifficulty(rating.getDifficulty());
                detailedTourOrPoi.setCondition(rating.getCondition());
                detailedTourOrPoi.setQualityOfExperience(rating
                        .getQualityOfExperience());
                detailedTourOrPoi.setTechnique(rating.getTechnique());
                detailedTourOrPoi.setLandscape(rating.getLandscape());
                detailedTourOrPoi.setCommunityRating(rating
                        .getCommunityRating());
                detailedTourOrPoi.setCommunityRatingCount(rating
                        .getCommunityRatingCount());
            }
            // Only the starting-point description text is set here; the coordinates were taken
            // from getStartingPoint() above.
            detailedTourOrPoi.setStartingPoint(startingPointDescr);
            detailedTourOrPoi.setDestination(destination);
            detailedTourOrPoi.setDirections(directions);
            detailedTourOrPoi.setTip(tip);
            detailedTourOrPoi.setEquipment(equipment);
            detailedTourOrPoi.setSafetyGuidelines(safetyGuidelines);
            detailedTourOrPoi.setAdditionalInformation(additionalInformation);
            detailedTourOrPoi.setGroundDescription(groundDescription);
            detailedTourOrPoi.setCrestDescription(crestDescription);
            detailedTourOrPoi.setTrackSignage(trackSignage);
            detailedTourOrPoi.setLiterature(literature);
            detailedTourOrPoi.setMaps(maps);
            detailedTourOrPoi.setGeometry(getGeometry());
            detailedTourOrPoi.setProperties(properties);
            detailedTourOrPoi.setPois(pois);
            detailedTourOrPoi.setElevationProfile(elevationProfile);
            // A Mountaineering block is built for every tour, even when all climbing fields are
            // empty or zero. The day of inspection goes into it as well as onto the result.
            Mountaineering mountaineering = new Mountaineering();
            mountaineering.setWallHeight(wallHeight);
            mountaineering.setJoinPointMeter(joinPointMeter);
            mountaineering.setJoinPointDuration(joinPointDuration);
            mountaineering.setClimbingLengthMeter(climbingLengthMeter);
            mountaineering.setClimbingLengthDuration(climbingLengthDuration);
            mountaineering.setDescentMeter(descentMeter);
            mountaineering.setDescentDuration(descentDuration);
            mountaineering.setDayOfInspection(getDayOfInspection());
            mountaineering.setFirstAscent(firstAscent);
            mountaineering.setCreatorMaintainer(creatorMaintainer);
            mountaineering.setRopelength(ropelength);
            mountaineering.setLongExtender(longExtender);
            mountaineering
                    .setBelayStationDrillingBolt(belayStationDrillingBolt);
            mountaineering
                    .setBelayStationMobileSafetyAgent(belayStationMobileSaftyAgent);
            mountaineering.setBelayStationNormalBolt(belayStationNormalBolt);
            mountaineering
                    .setBelayStationRedirectionRoping(belayStationRedirectionRoping);
            mountaineering
                    .setIntermediateBelayDrillingBolt(intermediateBelayDrillingBolt);
            mountaineering
                    .setIntermediateBelayMobileSafetyAgent(intermediateBelayMobileSaftyAgent);
            mountaineering
                    .setIntermediateBelayNormalBolt(intermediateBelayNormalBolt);
            mountaineering
                    .setIntermediateBelaySporadicBolt(intermediateBelaySporadicBolt);
            mountaineering.setExposition(exposition);
            mountaineering.setRiskPotential(riskPotential);
            detailedTourOrPoi.setMountaineering(mountaineering);
            detailedTourOrPoi.setAvalancheRegions(avalancheRegions);
            // Only the stroke color of the line options is kept.
            if (lineOptions != null) {
                detailedTourOrPoi.setStrokeColor(lineOptions.getStrokeColor());
            }

            // If both checks hold, a stages tour wins over a stage part. A stages tour becomes a
            // parent holding its stage list, a stage part points at its parent through the
            // stageTour id, and a plain tour gets no subtype.
            if (isStagesTour()) {
                detailedTourOrPoi.setSubtype("stageTour");
                detailedTourOrPoi.setStageTours(stageTours);
            }else if (isStageTour()) {
                detailedTourOrPoi.setSubtype("stageTourPart");
                detailedTourOrPoi.setParentId(stageTour);
            }

        } else {
            // Every non-tour type lands in this branch. Only offers get the Offer block, while
            // booking, contact, address and position apply to all of them.
            if (getFrontendtype().equals(OoiType.OFFER)) {
                Offer offer = new Offer();
                offer.setOfferBegin(offerBegin);
                offer.setOfferEnd(offerEnd);
                offer.setOnlineBegin(onlineBegin);
                offer.setOnlineEnd(onlineEnd);
                offer.setBookingUrl(bookingUrl);
                offer.setServices(services);
                offer.setTerms(terms);
                offer.setPriceText(getPriceText());
                offer.setDuration(duration);
                offer.setDurationText(durationText);
                offer.setOffererId(offererId);
                offer.setOffererName(offererName);
                detailedTourOrPoi.setOffer(offer);
            }

            // Only the first booking entry is used, and a null or empty array leaves the booking
            // URL and title unset. The separate bookingUrl field goes into the Offer instead.
            if (booking != null && booking.length > 0) {
                detailedTourOrPoi.setBookingUrl(booking[0].getBookingUrl());
                detailedTourOrPoi.setBookingTitle(booking[0].getTitle());
            }

            detailedTourOrPoi.setSkiresort(getSkiresort());
            detailedTourOrPoi.setMountainHut(getMountainHut());
            detailedTourOrPoi.setTourRecommendations(tourRecommendations);

            // Non-tours take their position from the geometry string. For "11.5,47.2" the scan
            // stops at index 4, which gives longitude 11.5 and latitude 47.2, and a null geometry
            // gives 0,0.
            String geometry = getGeometry();
            if (geometry == null) {
                detailedTourOrPoi.setLatitude(0.0d);
                detailedTourOrPoi.setLongitude(0.0d);
            } else {
                // geometry is given as "longitude,latitude"
                int separator = 0;
                // The scan stops at the first comma, so the string must contain one. The text on
                // each side must parse as a double, or Double.valueOf throws NumberFormatException
                // out of transform.
                while (geometry.charAt(separator) != ',') {
                    separator++;
                }
                double longitude = Double.valueOf(geometry.substring(0, separator));
                double latitude = Double.valueOf(geometry.substring(separator + 1,
                        geometry.length()));
                detailedTourOrPoi.setLatitude(latitude);
                detailedTourOrPoi.setLongitude(longitude);
            }

            detailedTourOrPoi.setPhone(phone);
            detailedTourOrPoi.setFax(fax);
            detailedTourOrPoi.setEmail(email);
            detailedTourOrPoi.setHomepage(homepage);
            detailedTourOrPoi.setBusinessHours(businessHours);
            detailedTourOrPoi.setFees(fee);
            detailedTourOrPoi.setAddress(address);
        }

        // Workflow state is pulled out of meta. Favicon and source ids are copied only when
        // present, so null ids are never set.
        if (getMeta() != null) {
            detailedTourOrPoi.setMeta(getMeta());
            detailedTourOrPoi.setWorkflowState(getMeta().getWorkflowState());

            Source source = getMeta().getSource();
            if (source != null) {
                Favicon favicon = source.getFavicon();
                if (favicon != null && favicon.getId() != null) {
                    detailedTourOrPoi.setFavicon(favicon.getId());
                }

                if (source.getId() != null) {
                    detailedTourOrPoi.setSourceId(source.getId());
                }
            }
        }
        
        // Without labels, the top flag keeps its default.
        if (getLabels() != null) {
            detailedTourOrPoi.setTop(getLabels().isTop());
        }
        
        detailedTourOrPoi.setSubCategories(getSubCategories());
        
        // Category id, icon, name and map overlays are set together or not at all.
        Category category = getCategory();
        if (category != null) {
            detailedTourOrPoi.setCategoryid(category.getId());
            detailedTourOrPoi.setIconName(category.getIconName());
            detailedTourOrPoi.setCategoryName(category.getName());
            detailedTourOrPoi.setMapOverlays(category.getMapOverlays());
        }
        // Stamped with the wall-clock time of this call, so each transform yields a new value.
        detailedTourOrPoi.setExtractionTime(System.currentTimeMillis());
        return detailedTourOrPoi;
    }

}
