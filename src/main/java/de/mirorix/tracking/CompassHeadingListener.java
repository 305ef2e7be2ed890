/*
 * Puts the first orientation reading's azimuth into the image held by the owning
 * ImageSaveListener, then unregisters itself, so later readings leave that heading unchanged.
 */
package de.mirorix.tracking;

import com.app.orientation.OrientationListener;
import com.app.orientation.OrientationTracker;

class CompassHeadingListener implements OrientationListener {
    final ImageSaveListener parent;
    final OrientationTracker compass;
    
    CompassHeadingListener(ImageSaveListener parent, OrientationTracker compass) {
        this.parent = parent;
        this.compass = compass;
    }

    @Override
    public void onOrientation(int azimuth, float pitch, float roll) {
        parent.image.setHeading(azimuth);
        compass.removeOrientationListener(this);
    }
}
