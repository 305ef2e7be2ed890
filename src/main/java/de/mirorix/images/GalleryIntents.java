package de.mirorix.images;

import android.content.Context;
import android.content.Intent;

import de.mirorix.activities.BaseActivity;
import de.mirorix.activities.GalleryActivity;
import de.mirorix.activities.PermissionCallback;
import de.mirorix.fragments.BaseFragment;
import de.mirorix.tools.CameraActivity;

/** Additional intent creation methods for the gallery activity. */
public class GalleryIntents {

	/**
	 * Create an intent to choose an image file from a gallery app
	 * 
	 **/
	public static Intent createImagePickerIntent() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		// Chooser with an empty title.
		return Intent.createChooser(intent, "");
	}

	/**
	 * Create a gallery intent for Geocontent gallery items
	 * 
	 * @param context
	 * @param titleResourceId
	 *            Title resource
	 * @param subtitle
	 *            Optional subtitle
	 * @param imageNames
	 *            Array of image names or full paths
	 * @param imageDescriptions
	 *            Array of image descriptions or null
	 * @param showImage
	 *            Index of the image to display
	 * @param deletable
	 *            Whether to allow deletion
	 * @return Intent
	 */
	public static Intent createGalleryIntent(Context context, int titleResourceId, String subtitle,
                                             String[] imageNames, String[] imageDescriptions, int showImage,
                                             boolean deletable) {
		Intent intent = new Intent(context, GalleryActivity.class);
		// Only positive ids are looked up. createGalleryIntentFromSource passes 0 to leave the
		// title out.
		if (titleResourceId > 0) {
			intent.putExtra("extra_title", context.getString(titleResourceId));
		}
		if (subtitle != null) {
			intent.putExtra("extra_subtitle", subtitle);
		}
		// Items and index are always put; the descriptions extra is added only when not null.
		intent.putExtra("extra_items", imageNames);
		intent.putExtra("extra_index", showImage);
		if (imageDescriptions != null) {
			intent.putExtra("extra_descriptions", imageDescriptions);
		}
		intent.putExtra("extra_allow_deletion", deletable);
		return intent;
	}

	/**
	 * Create a gallery intent using titles and descriptions from a data source
	 * 
	 * @param context
	 * @param source
	 *            GalleryDataSource
	 * @param defaultImageResId
	 *            Resource id passed to the data source
	 * @param showImage
	 *            Index of the image to display
	 * @return Intent or null if the data source has no items
	 */
	public static Intent createGalleryIntentFromSource(Context context, GalleryDataSource source,
			int defaultImageResId, int showImage) {
		String[] imageNames = source.getItemTitles(defaultImageResId);
		String[] imageDescriptions = source.getItemDescriptions(defaultImageResId);

		// Null titles give a null intent. Descriptions may be null. No title, no subtitle,
		// deletion off.
		return imageNames != null ? GalleryIntents.createGalleryIntent(context, 0, null, imageNames,
				imageDescriptions, showImage, false) : null;
	}

	/** Request the camera permission and start the camera activity from an activity */
	public static void showCameraChooser(final BaseActivity activity) {
		launchCameraChooser(activity, null);
	}

	/**
	 * Request the camera permission and start the camera activity, passing the activity result to a
	 * fragment if one is given
	 * 
	 */
	private static void launchCameraChooser(final BaseActivity activity, final BaseFragment fragment) {
		// The camera starts only after the permission is granted; a denial does nothing.
		activity.requestCameraPermission(new PermissionCallback() {
			public void onPermissionResult(boolean success) {
				if (success) {
					if (fragment != null) {
						Intent intent = new Intent(fragment.getContext(), CameraActivity.class);
						// Callers must handle request code 771 in onActivityResult of the fragment
						// if one was given, otherwise of the activity.
						fragment.startActivityForResult(intent, 771);
					} else if (activity != null) {
						Intent intent = new Intent(activity, CameraActivity.class);
						activity.startActivityForResult(intent, 771);
					}
				}
			}
		});
	}

	/** Request the camera permission and start the camera activity from a fragment */
	public static void showCameraChooserFor(final BaseFragment fragment) {
		// The fragment's activity asks for the permission, but the camera result is delivered to
		// the fragment.
		final BaseActivity activity = fragment.getBaseActivity();
		launchCameraChooser(activity, fragment);
	}
}
