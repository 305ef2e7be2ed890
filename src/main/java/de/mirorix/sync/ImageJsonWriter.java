/*
 * Builds the "images" section of a tour or POI JSON body. imagesToJson lists the tour's images
 * with their metadata, and addImageWithData appends one more entry carrying Base64 image data.
 * Both flag the image whose id equals the tour's main image id as "primary". putImages then stores
 * the array in the main object, wrapped as {"images":{"image":[...]}}.
 */
package de.mirorix.sync;

import de.mirorix.images.BitmapEncoder;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.Images.Image;
import de.mirorix.util.TextHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImageJsonWriter extends JsonHelper {

	private static JSONArray imagesToJson(DetailedTourOrPoi pTour) {
		JSONArray imageArray = newJsonArray();

		ArrayList<Image> images = pTour.getImages();

		// Images that are null or have a blank id are skipped. The string "true" is written for
		// primary, not a JSON boolean.
		for (int i = 0; i < images.size(); i++) {
			Image image = images.get(i);

			if (image != null && TextHelper.isNotBlank(image.getId())) {
				JSONObject imageElement = imageToJson(image);

				// mark the image matching the main image id as the primary
				if (TextHelper.sameText(pTour.getImageId(), image.getId())) {
					putField(imageElement, "primary", "true");
				}

				imageArray.put(imageElement);
			}
		}

		return imageArray;
	}

	private static JSONObject imageToJson(Image pImage) {

		JSONObject images = newJsonObject();

		putField(images, "id", pImage.getId());

		addImageFields(images, pImage);

		return images;
	}

	private static JSONObject imageWithDataToJson(Image pImage, String pImagePath) {
		JSONObject imageJSONObject = newJsonObject();
		putField(imageJSONObject, "mimeType", "image/jpeg");

		String imageBase64Encoded = BitmapEncoder.encodeToBase64(pImagePath);
		putField(imageJSONObject, "data", imageBase64Encoded);

		addImageFields(imageJSONObject, pImage);

		return imageJSONObject;
	}

	public static void addImages(JSONObject pMainObject, DetailedTourOrPoi pTour) {
		JSONArray imageArray = ImageJsonWriter.imagesToJson(pTour);
		ImageJsonWriter.putImages(pMainObject, imageArray);
	}

	public static void addImageWithData(JSONObject pMainObject, DetailedTourOrPoi pTour, Image pImage, String pImagePath) {
		JSONArray imageArray = ImageJsonWriter.imagesToJson(pTour);
		// The data entry is appended after every listed image and is flagged primary only when its
		// id matches the tour's main image id. Its mime type is always image/jpeg, whatever the
		// file holds.
		boolean primaryImage = TextHelper.sameText(pTour.getImageId(), pImage.getId());

		JSONObject imageWithDataObject = ImageJsonWriter.imageWithDataToJson(pImage, pImagePath);

		if (primaryImage) {
			putField(imageWithDataObject, "primary", "true");
		}

		imageArray.put(imageWithDataObject);

		ImageJsonWriter.putImages(pMainObject, imageArray);
	}

	/**
	 * Title is always written. Author, source, gallery, geometry and altitude are written only
	 * when present, so the server sees those keys as missing rather than empty.
	 */
	private static void addImageFields(JSONObject pJsonObject, Image pImage) {
		// write the field title
		putField(pJsonObject, "title", pImage.getTitle());

		// write the field author
		if (TextHelper.isNotBlank(pImage.getAuthorName())) {
			putField(pJsonObject, "author", pImage.getAuthorName());
		}

		// write the field source
		if (TextHelper.isNotBlank(pImage.getSourceName())) {
			putField(pJsonObject, "source", pImage.getSourceName());
		}

		if (pImage.isGalleryImage()) {
			putField(pJsonObject, "gallery", "true");
		}

		if (pImage.hasGeometry()) {
			putField(pJsonObject, "geometry", pImage.getGeometry());
		}

		if (pImage.hasAltitude()) {
			putField(pJsonObject, "altitude", pImage.getAltitude());
		}
	}

	/**
	 * With the array [a,b], the main object gains "images":{"image":[a,b]}.
	 */
	private static void putImages(JSONObject pMainObject, JSONArray pImageArray) {
		// wrap json array into another object
		JSONObject imageCollection = newJsonObject();
		putField(imageCollection, "image", pImageArray);

		putField(pMainObject, "images", imageCollection);
	}
}
