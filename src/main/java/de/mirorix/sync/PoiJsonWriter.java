package de.mirorix.sync;

import de.mirorix.application.AppConfig2;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.Difficulties;
import de.mirorix.objects.Elevation;
import de.mirorix.objects.Images.Image;
import de.mirorix.objects.Property;

import org.json.JSONObject;

/**
 * Serialises a tour or POI into a "meta" block plus content fields, optionally with images.
 */
public class PoiJsonWriter extends JsonHelper {

	/**
	 * Only this variant uses systemWorkflowJson, which adds the platform under system.createdIn.
	 * The image variants carry just the workflow state.
	 */
	public static JSONObject toJson(DetailedTourOrPoi pTour) {
		JSONObject jsonObject = newJsonObject();

		putMeta(jsonObject, systemWorkflowJson(pTour));
		putPoiFields(jsonObject, pTour);

		return jsonObject;
	}

	public static JSONObject toJsonWithImage(DetailedTourOrPoi pTour, Image pImage, String pImagePath) {
		JSONObject jsonObject = newJsonObject();

		putMeta(jsonObject, workflowJson(pTour));
		putPoiFields(jsonObject, pTour);
		ImageJsonWriter.addImageWithData(jsonObject, pTour, pImage, pImagePath);

		return jsonObject;
	}

	/**
	 * "startingPointDescr" holds the text description, while "startingPoint" holds the coordinates
	 * built by startingPointJson.
	 */
	private static void putPoiFields(final JSONObject pJsonObject, final DetailedTourOrPoi pTour) {
		// write the field title
		putField(pJsonObject, "title", pTour.getTitle());

		// write the field category
		putField(pJsonObject, "category", activityIdJson(pTour));

		// write the field short text
		putField(pJsonObject, "shortText", pTour.getShortText());

		// write the field rating
		putField(pJsonObject, "rating", ratingJson(pTour));

		// write the field difficulties
		putField(pJsonObject, "difficulties", toJson(new Difficulties(pTour.getDifficulties())));

		// write the field seasons
		putField(pJsonObject, "season", toJson(pTour.getSeason()));

		// write the field properties
		putField(pJsonObject, "properties", toJson(new Property(pTour.getProperties())));

		// write the field long text
		putField(pJsonObject, "longText", pTour.getLongText());

		// write the field directions
		putField(pJsonObject, "directions", pTour.getDirections());

		// write the field starting point
		putField(pJsonObject, "startingPointDescr", pTour.getStartingPoint());

		// write the field destination
		putField(pJsonObject, "destination", pTour.getDestination());

		// write the field getting there
		putField(pJsonObject, "gettingThere", pTour.getGettingThere());

		// write the field parking
		putField(pJsonObject, "parking", pTour.getParking());

		// write the field public transit
		putField(pJsonObject, "publicTransit", pTour.getPublicTransit());

		// write the field additional information
		putField(pJsonObject, "additionalInformation", pTour.getAdditionalInformation());

		// write the field equipment
		putField(pJsonObject, "equipment", pTour.getEquipment());

		// write the field safety guidelines
		putField(pJsonObject, "safetyGuidelines", pTour.getSafetyGuidelines());

		// write the field tip
		putField(pJsonObject, "tip", pTour.getTip());

		// write the field elevation
		putField(pJsonObject, "elevation", toJson(new Elevation(pTour)));

		// write the field ground description
		putField(pJsonObject, "groundDescription", pTour.getGroundDescription());

		// write the field crest description
		putField(pJsonObject, "crestDescription", pTour.getCrestDescription());

		// write the field track signage
		putField(pJsonObject, "trackSignage", pTour.getTrackSignage());

		// write the field literature
		putField(pJsonObject, "literature", pTour.getLiterature());

		// write the field maps
		putField(pJsonObject, "maps", pTour.getMaps());

		// write the field starting point
		putField(pJsonObject, "startingPoint", startingPointJson(pTour));

		// write the field length
		putField(pJsonObject, "length", pTour.getLength());

		// write the time object
		putField(pJsonObject, "time", timeJson(pTour));

		// write the geo json
		putField(pJsonObject, "geoJson", pTour.getGeoJson());
	}

	private static void putMeta(final JSONObject pMainObject, final JSONObject pMetaObject) {
		putField(pMainObject, "meta", pMetaObject);
	}

	public static JSONObject toJsonWithImages(final DetailedTourOrPoi pTour) {
		JSONObject jsonObject = newJsonObject();

		putMeta(jsonObject, workflowJson(pTour));
		putPoiFields(jsonObject, pTour);
		ImageJsonWriter.addImages(jsonObject, pTour);

		return jsonObject;

	}

	private static JSONObject activityIdJson(final DetailedTourOrPoi pTour) {
		JSONObject activityId = newJsonObject();
		putField(activityId, "id", pTour.getActivityId());
		return activityId;
	}

	private static JSONObject ratingJson(final DetailedTourOrPoi pTour) {
		JSONObject rating = newJsonObject();

		// add field condition
		putField(rating, "condition", pTour.getCondition());

		// add field qualityOfExperience
		putField(rating, "qualityOfExperience", pTour.getQualityOfExperience());

		// add field landscape
		putField(rating, "landscape", pTour.getLandscape());

		return rating;
	}

	private static JSONObject startingPointJson(final DetailedTourOrPoi pTour) {
		JSONObject startingPointJson = newJsonObject();

		putField(startingPointJson, "lat", pTour.getLatitude());
		putField(startingPointJson, "lon", pTour.getLongitude());

		// Elevation is left out when the altitude is zero or negative, so 0 m is sent the same way
		// as no value.
		if (pTour.getAltitude() > 0.0) {
			putField(startingPointJson, "elevation", pTour.getAltitude());
		}

		return startingPointJson;
	}

	private static JSONObject timeJson(final DetailedTourOrPoi pTour) {
		JSONObject timeJson = newJsonObject();
		putField(timeJson, "min", pTour.getTime());
		return timeJson;
	}

	/**
	 * Produces {"workflow": {"state": ...}}.
	 */
	private static JSONObject workflowJson(final DetailedTourOrPoi pTour) {
		JSONObject workflowObjectContent = newJsonObject();
		putField(workflowObjectContent, "state", pTour.getWorkflowState());

		JSONObject workflowObject = newJsonObject();
		putField(workflowObject, "workflow", workflowObjectContent);

		return workflowObject;
	}

	private static JSONObject systemWorkflowJson(final DetailedTourOrPoi pTour) {
		JSONObject workflowObject = workflowJson(pTour);

		String platform = AppConfig2.getSessionProvider().getProjectId();

		// A null or empty platform leaves out the "system" block. Otherwise {"createdIn":
		// platform} sits next to "workflow".
		if (platform != null && !platform.equals("")) {
			JSONObject systemObject = newJsonObject();
			putField(systemObject, "createdIn", platform);
			putField(workflowObject, "system", systemObject);
		}

		return workflowObject;
	}
}
