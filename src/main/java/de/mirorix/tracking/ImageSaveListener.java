/*
 * Runs when the user confirms a title. It fills the image with that title and the recorder's last
 * location, starts a compass lookup for the heading, and appends the image to the activity's
 * track. Altitude and heading hold Integer.MAX_VALUE until known. A CompassHeadingListener later
 * overwrites the heading with the first orientation reading.
 */
package de.mirorix.tracking;

import android.location.Location;

import com.app.orientation.OrientationTracker;
import de.mirorix.objects.GPXImage;
import de.mirorix.objects.GPXTrack;
import de.mirorix.views.TitleCallback;

import java.util.ArrayList;

class ImageSaveListener implements TitleCallback {
    final TrackingTabActivity activity;
    final GPXImage image;
    
    ImageSaveListener(TrackingTabActivity activity, GPXImage image) {
        this.activity = activity;
        this.image = image;
    }

    @Override
    public void onTitleSet(String title) {
        Location location = activity.recorder.getLastLocation();
        image.setTitle(title);
        image.setLatitude(location.getLatitude());
        image.setLongitude(location.getLongitude());
        image.setAltitude(location.hasAltitude() ? (int) location.getAltitude() : Integer.MAX_VALUE); // reserve MAX_VALUE for no altitude available
        image.setHeading(Integer.MAX_VALUE); // reserve MAX_VALUE for no heading available
        // A new OrientationTracker is made for each image, and its listener removes itself after
        // one reading.
        OrientationTracker compass = new OrientationTracker(activity);
        compass.addOrientationListener(new CompassHeadingListener(this, compass));
        GPXTrack track = activity.getTrack();
        // A missing or empty image list makes this image the track's cover image id; later images
        // leave the cover as it is.
        if (track.getGpxImages() == null) {
            track.setGpxImages(new ArrayList<GPXImage>());
            track.setImageid(image.getId());
        } else if (track.getGpxImages().size() == 0) {
            track.setImageid(image.getId());
        }
        track.getGpxImages().add(image);
        activity.refreshTrack(true);
    }
}
