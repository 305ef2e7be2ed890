/*
 * Fills in a point overlay's marker icon once an asynchronous image load ends: the loaded bitmap
 * on success, the default marker icon on failure.
 */
package de.mirorix.markers;

import android.graphics.Bitmap;
import android.view.View;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import de.mirorix.images.MarkerIcons;

class ImageLoadListener extends SimpleImageLoadingListener {

    final PointOverlay overlay;

    ImageLoadListener(PointOverlay overlay) {
        this.overlay = overlay;
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // A completed load that delivers no bitmap leaves the icon untouched.
        if (loadedImage != null) {
            overlay.mMarkerOptions.icon(BitmapDescriptorFactory.fromBitmap(loadedImage));
        }
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        overlay.mMarkerOptions.icon(MarkerIcons.getMarkerIcon(null));
    }

}
