/*
 * Builds the JSON bodies for community requests from preferences, bundles and model objects, each
 * as a static method that returns a new JSONObject. Optional fields are added only when the model
 * reports them present, and comment and condition bodies get a meta.system.createdIn block only
 * when the session provider's project id is non-empty. Images are read from their URIs and
 * embedded as Base64 data with the MIME type image/jpeg. Every method catches JSONException,
 * prints it and returns whatever was filled in before the failure, so a caller always gets an
 * object, never null.
 */
package de.mirorix.community;

import android.os.Bundle;

import de.mirorix.application.AppConfig2;
import de.mirorix.application.Services;
import de.mirorix.bundles.Image;
import de.mirorix.images.BitmapEncoder;
import de.mirorix.util.DateFormats;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonRequests {
    /**
     * The body holds only the stored community token; a null token leaves the object empty,
     * because Android's JSONObject.put removes the key for a null value.
     */
    public static JSONObject tokenJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("token", Services.getCommunityPreferences().getToken());
        } catch(JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Maps the bundle keys oldPassword, password and passwordRepeated to oldPassword, newPassword
     * and newPasswordRetyped; a key missing from the bundle yields null and is left out of the
     * JSON.
     */
    public static JSONObject passwordChangeJson(Bundle bundle) {
        JSONObject json = new JSONObject();
        try {
            json.put("oldPassword", bundle.get("oldPassword"));
            json.put("newPassword", bundle.get("password"));
            json.put("newPasswordRetyped", bundle.get("passwordRepeated"));
        } catch(JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Adds description, relatedData and assessment, each only when the comment has that part, so a
     * comment with only a rating becomes {"assessment": rating}, plus meta if a project id is set.
     */
    public static JSONObject commentJson(Comment comment) {
        JSONObject json = new JSONObject();
        try {
            if(comment.hasText()) {
                json.put("description", comment.getText());
            }
            if(comment.hasRelatedObject()) {
                json.put("relatedData", comment.getRelatedObject());
            }
            if(comment.hasRating()) {
                json.put("assessment", comment.getRating());
            }
            // The id is nested as meta.system.createdIn; a null or empty project id leaves out the
            // whole meta object.
            final String createdBy = AppConfig2.getSessionProvider().getProjectId();
            if(createdBy != null && !createdBy.equals("")) {
                JSONObject metaFields = new JSONObject();
                metaFields.put("createdIn", createdBy);
                JSONObject metaObj = new JSONObject();
                metaObj.put("system", metaFields);
                json.put("meta", metaObj);
            }
            // Add images, if present.
            if(comment.hasImages()) {
                JSONObject imagesObj = new JSONObject();
                JSONArray imagesArray = new JSONArray();
                // Build and add an object for each image.
                for(int i = 0; i < comment.getImageCount(); i++) {
                    Image image = comment.getImage(i);
                    JSONObject imageFields = new JSONObject();
                    imageFields.put("mimeType", "image/jpeg");
                    imageFields.put("data", BitmapEncoder.encodeToBase64(image.getUri()));
                    imageFields.put("title", image.getTitle());
                    imagesArray.put(imageFields);
                }
                imagesObj.put("image", imagesArray);
                json.put("images", imagesObj);
            }
        } catch(JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Title and geometry are always written; getLocation() must return a location, because its
     * coordinate string is read without a check.
     */
    public static JSONObject conditionJson(Condition condition) {
        JSONObject json = new JSONObject();
        try {
            json.put("title", condition.getTitle());
            json.put("geometry", condition.getLocation().toCoordinateString());
            if(condition.hasSummary()) {
                json.put("longText", condition.getSummary());
            }
            if(condition.hasNote()) {
                json.put("riskDescription", condition.getNote());
            }
            if(condition.hasWeatherDescription()) {
                json.put("weatherDescription", condition.getWeatherDescription());
            }
            // Add the related object.
            if(condition.hasRelatedObject()) {
                // The related object is wrapped in an array with one element under relatedOOI.
                JSONArray relObjClassArray = new JSONArray();
                relObjClassArray.put(condition.getRelatedObject());
                json.put("relatedOOI", relObjClassArray);
            }
            // Add date/time.
            if(condition.hasTime()) {
                // The time in milliseconds is formatted by DateFormats.formatIsoUtcMillis and
                // stored as dayOfInspection.
                json.put("dayOfInspection", DateFormats.formatIsoUtcMillis(condition.getTimeMillis()));
            }
            // Meta configuration, only if the system information is set.
            final String createdBy = AppConfig2.getSessionProvider().getProjectId();
            if(createdBy != null && !createdBy.equals("")) {
                JSONObject metaFields = new JSONObject();
                metaFields.put("createdIn", createdBy);
                JSONObject metaObj = new JSONObject();
                metaObj.put("system", metaFields);
                json.put("meta", metaObj);
            }
            // Add images, if present.
            if(condition.hasImages()) {
                JSONObject imagesObj = new JSONObject();
                JSONArray imagesArray = new JSONArray();
                // Build and add an object for each image with data.
                for(int i = 0; i < condition.getImageCount(); i++) {
                    Image image = condition.getImage(i);
                    String data = BitmapEncoder.encodeToBase64(image.getUri());
                    // Unlike commentJson, images whose data cannot be read are skipped.
                    // "images" is still written and may hold an empty array.
                    if(data != null && !data.equals("")) {
                        JSONObject imageFields = new JSONObject();
                        imageFields.put("mimeType", "image/jpeg");
                        imageFields.put("data", data);
                        imageFields.put("title", image.getTitle());
                        imagesArray.put(imageFields);
                    }
                }
                imagesObj.put("image", imagesArray);
                json.put("images", imagesObj);
            }
        } catch(JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Creates a profile json.
     * 
     * @param original
     *            EditProfile original, used to send only changed sports and qualifications.
     * @param profile
     *            EditProfile to create the json for.
     * @return JSONObject built.
     */
    public static JSONObject profileJson(EditProfile original, EditProfile profile) {
        JSONObject json = new JSONObject();
        try {
            // Forename, last name and about text are always put; a null value drops its key.
            json.put("forename", profile.getForename());
            json.put("lastname", profile.getLastname());
            json.put("aboutMe", profile.getAboutMe());
            final Image profileImage = profile.getProfileImage();
            // An image is sent only when it has a URI, with the fixed title Profile or Background
            // and its data Base64-encoded from that URI; otherwise its key is absent.
            if(profileImage.hasUri()) {
                JSONObject imageObj = new JSONObject();
                imageObj.put("title", "Profile");
                imageObj.put("mimeType", "image/jpeg");
                // Encoded image data.
                imageObj.put("data", BitmapEncoder.encodeToBase64(profileImage.getUri()));
                json.put("profileImage", imageObj);
            }
            final Image backgroundImage = profile.getBackgroundImage();
            if(backgroundImage.hasUri()) {
                JSONObject imageObj = new JSONObject();
                imageObj.put("title", "Background");
                imageObj.put("mimeType", "image/jpeg");
                // Encoded image data.
                imageObj.put("data", BitmapEncoder.encodeToBase64(backgroundImage.getUri()));
                json.put("backgroundImage", imageObj);
            }
            // When hasSportsChanged finds no difference from the original, the favouredSports key
            // is missing entirely rather than sent as an empty array; qualifications follow the
            // same rule.
            if(profile.hasSportsChanged(original)) {
                json.put("favouredSports", new JSONArray(profile.getFavouredSports()));
            }
            if(profile.hasQualificationsChanged(original)) {
                json.put("outdoorQualifications", new JSONArray(profile.getQualifications()));
            }
        } catch(JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Wraps the username alone as {"username": username}.
     */
    public static JSONObject usernameJson(final String username) {
        JSONObject json = new JSONObject();
        try {
            json.put("username", username);
        } catch(JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Adds the secret that getOrCreateSecret returns from the community preferences next to the
     * plain username and password.
     */
    public static JSONObject loginJson(final String username, final String password) {
        JSONObject json = new JSONObject();
        try {
            json.put("username", username);
            json.put("password", password);
            json.put("secret", Services.getCommunityPreferences().getOrCreateSecret());
        } catch(JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * The e-mail is sent twice, as email and as auth.username; acceptGTC is always true, and the
     * single newsletter flag sets both oaNewsletterCommon and oaNewsletterSpecial.
     */
    public static JSONObject registrationJson(String forename, String lastname, String email, String password, boolean acceptNewsletter, String urlScheme,
        String createdIn) {
        JSONObject json = new JSONObject();
        JSONObject authObj = new JSONObject();
        JSONObject configObj = new JSONObject();
        JSONObject metaObj = new JSONObject();
        JSONObject systemObj = new JSONObject();
        try {
            json.put("forename", forename);
            json.put("lastname", lastname);
            json.put("email", email);
            configObj.put("acceptGTC", true);
            configObj.put("oaNewsletterCommon", acceptNewsletter);
            configObj.put("oaNewsletterSpecial", acceptNewsletter);
            json.put("configuration", configObj);
            authObj.put("username", email);
            authObj.put("password", password);
            authObj.put("secret", Services.getCommunityPreferences().getOrCreateSecret());
            json.put("auth", authObj);
            systemObj.put("createdIn", createdIn);
            metaObj.put("system", systemObj);
            json.put("meta", metaObj);
            // App link for activating the account.
            json.put("mobileAppCommand", String.format("%s://community/activate", urlScheme));
        } catch(JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Sets both newsletter options to the same flag, so false gives {"configuration":
     * {"oaNewsletterCommon": false, "oaNewsletterSpecial": false}}.
     */
    public static JSONObject newsletterJson(boolean newsletter) {
        JSONObject json = new JSONObject();
        JSONObject configObj = new JSONObject();
        try {
            configObj.put("oaNewsletterCommon", newsletter);
            configObj.put("oaNewsletterSpecial", newsletter);
            json.put("configuration", configObj);
        } catch(JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Uses the same password and passwordRepeated mapping as passwordChangeJson, but without
     * oldPassword.
     */
    public static JSONObject newPasswordJson(Bundle bundle) {
        JSONObject json = new JSONObject();
        try {
            json.put("newPassword", bundle.get("password"));
            json.put("newPasswordRetyped", bundle.get("passwordRepeated"));
        } catch(JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public static JSONObject resetPasswordJson(final String username, String urlScheme) {
        JSONObject json = new JSONObject();
        try {
            json.put("username", username);
            // App link for resetting the password.
            json.put("mobileAppCommand", String.format("%s://community/resetpassword", urlScheme));
        } catch(JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
