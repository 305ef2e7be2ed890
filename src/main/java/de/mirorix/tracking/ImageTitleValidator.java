/*
 * Checks a title against the images in the activity's current track. When the track has no image
 * list, every title passes.
 */
package de.mirorix.tracking;

import de.mirorix.objects.GPXImage;
import de.mirorix.util.FileUtils;
import de.mirorix.views.TitleValidator;

import java.util.ArrayList;

/** Rejects titles that an existing image of the track already has, also after sanitising. */
class ImageTitleValidator implements TitleValidator {
    final TrackingTabActivity activity;

    ImageTitleValidator(TrackingTabActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean validate(String title) {
        String sanitizedTitle = FileUtils.sanitizeFileName(title);
        ArrayList<GPXImage> images = activity.getTrack().getGpxImages();
        if (images != null) {
            for (GPXImage image : images) {
                // Both the raw titles and their sanitised forms are compared, so titles that
                // differ but sanitise to the same string also clash.
                if (image.getTitle().equals(title) || FileUtils.sanitizeFileName(image.getTitle()).equals(sanitizedTitle)) {
                    return false;
                }
            }
        }
        return true;
    }
}
