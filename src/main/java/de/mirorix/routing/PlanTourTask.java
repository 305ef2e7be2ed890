/*
 * Copies a planned tour into the detailed tour-or-POI record kept in the basket store and returns
 * a new Tour built from that record. The copy runs in the background: planTour loads the record
 * for the tour id (creating one if absent), applyTour fills it, the record is added to the
 * MYROUTES basket, and a tracking aspect is recorded. applyTour sets title and state first, then
 * geometry, images and description, and calls the elevation step last so that it receives the
 * already-filled output.
 */
package de.mirorix.routing;

import android.content.Context;
import android.location.Address;

import de.mirorix.bundles.Image;
import de.mirorix.bundles.ImageList;
import de.mirorix.bundles.Tour;
import de.mirorix.bundles.TourDescription;
import de.mirorix.objects.BasketType;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.ElevationProfile;
import de.mirorix.objects.Images;
import de.mirorix.platform.TourActivity;
import de.mirorix.tracing.AspectTracker;
import de.mirorix.tracing.AspectX;

public class PlanTourTask extends de.mirorix.framework.CallbackProgressTask<Tour, Tour> {

    private Context context;

    public PlanTourTask(Context context) {
        this.context = context;
    }

    /**
     * Workflow state: a published tour always becomes "published"; an unpublished tour keeps an
     * existing non-blank state that differs from "published" (e.g. "draft" stays "draft");
     * otherwise it becomes "new".
     */
    public static void applyTour(Context ctx, Tour input, DetailedTourOrPoi output) {
        output.setId(input.getId());
        output.setTitle(input.getTitle());

        final String published = "published";
        final String planned = "new";

        String workflowState = published;
        if (!input.isPublished()
                && de.mirorix.util.TextHelper.isNotBlank(output.getWorkflowState())
                && !de.mirorix.util.TextHelper.sameText(output.getWorkflowState(), published)) {
            workflowState = output.getWorkflowState();
        } else if (!input.isPublished()) {
            workflowState = planned;
        }

        output.setWorkflowState(workflowState);

        TourActivity activity = input.getActivity();
        output.setActivityId(activity.getTourId());
        output.setIconName(activity.getIconName());

        RoutingContext routingContext = input.getRoutingContext();
        // Stored GeoJSON is copied as is. Without it, GeoJSON is generated from the tour, the old
        // routing container is dropped, and distance, time and altitude are recomputed from the
        // route plan.
        if (routingContext.hasGeoJson()) {
            output.setGeoJson(routingContext.getGeoJson());
        } else {
            output.setGeoJson(de.mirorix.sync.TourJsonWriter.tourToJson(input));
            output.deleteRoutingContainer();
            RoutePlan routeData = routingContext.getRoutingContainer();
            applyRouteData(routeData, output);
        }

        applyImages(input.getImages(), output);

        applyDescription(input.getDescription(), output);

        applyElevation(ctx, output);
    }

    /**
     * The profile is set only when generating the image reports success; on failure any earlier
     * profile on the output is left in place.
     */
    private static void applyElevation(Context ctx, DetailedTourOrPoi output) {
        if (de.mirorix.images.ElevationImages.generateElevationImage(ctx, output)) {
            ElevationProfile profile =
                    new ElevationProfile(de.mirorix.images.ElevationImages.getElevationKey(output));
            output.setElevationProfile(profile);
        }
    }

    /**
     * The selected image gets its own id, or its URI string if it has no id, and then takes back
     * the id stored on the output so the two agree. With no selection the output's image id is
     * cleared. The whole image list is replaced, and each source image takes the id of its
     * wrapper.
     */
    private static void applyImages(ImageList images, DetailedTourOrPoi output) {
        Image selectedImage = images.getSelectedImage();
        if (selectedImage != null) {
            String imageId =
                    selectedImage.hasId() ? selectedImage.getId() : selectedImage.getUriString();
            output.setImageid(imageId);
            selectedImage.setId(output.getImageId());
        } else {
            output.setImageid(null);
        }

        Images imagesList = new Images();
        for (Image src : images.getImages()) {
            Images.Image image = new Images.Image(src);
            src.setId(image.getId());
            imagesList.add(image);
        }
        output.setImages(imagesList);
    }

    private static void applyDescription(TourDescription description, DetailedTourOrPoi output) {
        output.setCondition(description.getCondition());
        output.setQualityOfExperience(description.getQualityOfExperience());
        output.setLandscape(description.getLandscape());
        output.setDifficulties(description.getDifficulties());
        output.setSeason(description.getSeason());
        output.setProperties(description.getTagProperty());

        output.setShortText(description.getShortText());
        output.setLongText(description.getLongText());
        output.setDirections(description.getDirections());

        output.setStartingPoint(description.getStartingPoint());
        output.setDestination(description.getDestination());
        output.setGettingThere(description.getGettingThere());
        output.setParking(description.getParking());
        output.setPublicTransit(description.getPublicTransit());
    }

    /**
     * Position is written only when a start address is known, so a missing address keeps the old
     * coordinates. Duration is rounded to whole minutes, e.g. 42.5 becomes 43. Ground and crest
     * descriptions are always cleared.
     */
    private static void applyRouteData(RoutePlan routePlan, DetailedTourOrPoi output) {
        RouteStatistics stats = new RouteStatistics(routePlan);
        Address startAddress = stats.getStartAddress();

        if (startAddress != null) {
            output.setLatitude(startAddress.getLatitude());
            output.setLongitude(startAddress.getLongitude());
        }

        output.setLength(stats.getTotalDistance());

        int timeInMinutes = (int) Math.round(stats.getTotalDurationMinutes());

        output.setTime(timeInMinutes);

        output.setGeometry(stats.getDescription());
        output.setAscent(stats.getTotalAscent());
        output.setDescent(stats.getTotalDescent());
        output.setMaxAltitude(stats.getMaxAltitude());
        output.setMinAltitude(stats.getMinAltitude());
        output.setGroundDescription(null);
        output.setCrestDescription(null);
    }

    /**
     * Only the first argument is used; an empty array throws. The basket record is looked up by
     * tour id and created as a planned entry when none exists yet.
     */
    protected Tour planTour(Tour... params) {

        Tour tour = params[0];

        de.mirorix.api.FavoriteManager basketStore =
                de.mirorix.api.BasketHelper.getBasketStore(context);

        DetailedTourOrPoi detailedPoi = basketStore.getDetailedPoi(tour.getId());

        if (detailedPoi == null) {
            detailedPoi = basketStore.createPlannedPoi(tour.getId());
        }

        // Apply the tour data
        applyTour(context, tour, detailedPoi);

        // Add the poi to the routes basket
        basketStore.addPoiToBasket(detailedPoi, BasketType.MYROUTES);

        // The returned tour pairs the input's activity data with the filled record.
        Tour plannedTour = new Tour(tour.getActivityData(), detailedPoi);

        // Track
        boolean loggedIn = de.mirorix.application.Services.getCommunityPreferences().hasCredentials();
        // The aspect depends on whether community credentials are stored at the moment of
        // planning.
        AspectTracker.getInstance().trackAspect((loggedIn ? AspectX.TOUR_PLANNED_COMMUNITY
                : AspectX.TOUR_PLANNED_ANONYMOUS));

        return plannedTour;
    }

    @Override
    protected Tour doInBackground(Tour... params) {
        return planTour(params);
    }
}
