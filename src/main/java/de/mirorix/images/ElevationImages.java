/*
 * Renders an item's elevation profile to a PNG in the images directory and copies it to one fixed
 * file in the external cache. generateElevationImage picks the markers for the chart, has
 * ElevationProfileFragment draw the bitmap and saves it under a key built from the item id.
 * saveElevationImage copies that saved file onward, so it needs generateElevationImage to have
 * succeeded for the same item. ImageUrlBuilder uses the same key prefix to turn such identifiers
 * back into file uris.
 */
package de.mirorix.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.application.AppDirectories;
import de.mirorix.application.ExternalStorageDirectories;
import de.mirorix.fragments.ElevationProfileFragment;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.GPXTrack;
import de.mirorix.objects.GPXWaypoint;
import de.mirorix.objects.OoiType;
import de.mirorix.routing.RoutePlanCache;
import de.mirorix.util.DebugLog;
import de.mirorix.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Elevation profile image handling. Standard API takes DetailedTourOrPoi arguments
 */
public class ElevationImages {

	public static File getElevationImageFile(Context context) {
		return new File(ExternalStorageDirectories.getExternalCacheDirectory(context), context
				.getString(R.string.Hoehenprofil) + ".png");
	}

	public static File getElevationImageFileFor(Context context, DetailedTourOrPoi item) {
		return getImageFileByName(context, getElevationKey(item));
	}

	public static File getImageFileByName(Context context, String key) {
		File directory = AppDirectories.getImagesDirectory(context);
		return directory != null ? new File(directory, key + ".png") : null;
	}

	public static String getElevationKey(DetailedTourOrPoi item) {
		// For example, id "42" gives the key "elevation-42" and the file "elevation-42.png".
		return "elevation-".concat(item.getId());
	}

	public static boolean isElevationKey(String key) {
		return key.startsWith("elevation-");
	}

	public synchronized static boolean generateElevationImage(Context context,
			DetailedTourOrPoi item) {
		// The first space-separated point must have at least three comma-separated values. For
		// example, "7.1,52.3,40 7.2,52.4,45" passes, while "7.1,52.3 7.2,52.4" fails. Geometry
		// without a space, or a length of 0, also returns false.
		if (item.hasGeometry() && item.getGeometry().contains(" ")
				&& item.getGeometry().substring(0, item.getGeometry().indexOf(" ")).split(",").length > 2
				&& item.getLength() != 0) {
			ArrayList<Location> waypoints = new ArrayList<Location>();
			// Only GPX tracks and planned routes supply markers. Any other item is drawn with an
			// empty list.
			if (item.is(OoiType.TRACK) && item instanceof GPXTrack) {
				// convert gpx waypoints to locations
				ArrayList<GPXWaypoint> gpxWaypoints = ((GPXTrack) item).getGpxWaypoints();
				if (gpxWaypoints != null) {
					for (GPXWaypoint wp : gpxWaypoints) {
						Location location = new Location("tmp");
						location.setLatitude(wp.getLatitude());
						location.setLongitude(wp.getLongitude());
						location.setAltitude(wp.getAltitude());
						Bundle extras = new Bundle();
						extras.putString("title", wp.getTitle());
						location.setExtras(extras);
						waypoints.add(location);
					}
				}
			} else if (item.is(OoiType.PLANNED)) {
				waypoints.addAll(RoutePlanCache.getPlan(item).getLocations());
			}

			Bitmap bitmap = ElevationProfileFragment.createImage(context, item.getGeometry(),
					item.getLength(), waypoints);

			// delete existing file (it will be updated)
			File imageFile = getElevationImageFileFor(context, item);
			// The images directory can be unavailable. In that case the bitmap has already been
			// rendered but is not saved.
			if (imageFile == null) {
				return false;
			}
			if (imageFile.exists()) {
				imageFile.delete();
			}
			return BitmapEncoder.saveBitmap(bitmap, imageFile);
		}
		return false;
	}

	/**
	 * Create a copy of an elevation profile image to the module's fixed cache location.
	 *
	 * @param context
	 * @param item
	 */
	public static void saveElevationImage(Context context, DetailedTourOrPoi item) {
		// The name comes from a string resource, so every item shares this one file and each call
		// replaces the previous item's copy.
		File destination = getElevationImageFile(context);
		// delete existing file (it will be updated)
		if (destination.exists()) {
			destination.delete();
		}
		try {
			FileUtils.copyFile(getElevationImageFileFor(context, item), destination);
		} catch (IOException e) {
			// Removes any partly written copy so that a failed copy leaves no file behind.
			destination.delete();
			DebugLog.error(ElevationImages.class, "Failed to generate elevation profile image file");
		}
	}
}
