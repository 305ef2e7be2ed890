/*
 * The image id doubles as the file reference, which onAction turns into a File through FileUtils
 * before deleting it.
 */
package de.mirorix.tracking;

import de.mirorix.objects.GPXImage;
import de.mirorix.util.FileUtils;
import de.mirorix.views.ActionCallback;

/** Deletes the image file. */
class ImageDeleteListener implements ActionCallback {
    final TrackingTabActivity activity;
    final GPXImage image;

    ImageDeleteListener(TrackingTabActivity activity, GPXImage image) {
        this.activity = activity;
        this.image = image;
    }

    @Override
    public void onAction() {
        FileUtils.toFile(image.getId()).delete();
    }
}
