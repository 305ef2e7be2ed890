/*
 * Shows one marker at a fixed position with title, optional snippet and an icon. prepareDrawing
 * builds the marker options once. With an image URI off the main thread the bitmap is loaded
 * directly; on the main thread it is requested asynchronously, and ImageLoadListener sets the icon
 * on the same options object later. draw prepares on demand and adds a marker; remove takes it off
 * again.
 */
package de.mirorix.markers;

import android.graphics.Bitmap;
import android.os.Looper;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import de.mirorix.images.ImageHelper;
import de.mirorix.images.MarkerIcons;
import de.mirorix.maps.MapController;

public class PointOverlay extends MapOverlay {

    private String mTitle;
    private String mSnippet;
    private LatLng mPosition;
    private Marker mMarker;
    /**
     * Package-visible so ImageLoadListener can set the icon once an asynchronous load ends.
     */
    MarkerOptions mMarkerOptions;
    private String mImageUri;

    public PointOverlay(String id, LatLng position, String title, String snippet,
                        String imageUri) {
        super(id);
        this.mPosition = position;
        this.mTitle = title;
        this.mSnippet = snippet;
        this.mImageUri = imageUri;
    }

    @Override
    protected void draw(MapController mapView, LatLngBounds visibleBounds) {
        if (mMarkerOptions == null) {
            prepareDraw();
        }
        // Each call adds a new marker and keeps only the latest one in mMarker, which is the only
        // one remove takes away.
        mMarker = mapView.addMarker(mMarkerOptions);
    }

    protected Marker getMarker() {
        return mMarker;
    }

    @Override
    protected boolean isVisible(LatLngBounds visibleBounds, float zoom) {
        return visibleBounds != null && mPosition != null && visibleBounds.contains(mPosition);
    }

    @Override
    public void prepareDrawing() {
        // The options are built once; later calls keep the first title, snippet and icon.
        if (mMarkerOptions == null) {
            mMarkerOptions = new MarkerOptions().position(mPosition).title(mTitle);
            if (mSnippet != null) {
                mMarkerOptions.snippet(mSnippet);
            }
            if (mImageUri != null) {
                // True on any thread other than the main one, including threads without a looper,
                // where myLooper returns null.
                if (Looper.getMainLooper() != Looper.myLooper()) {
                    Bitmap bitmap = ImageHelper.loadBitmap(mImageUri);
                    if (bitmap != null) {
                        mMarkerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
                    } else {
                        // A failed direct load falls back to the default marker icon.
                        mMarkerOptions.icon(MarkerIcons.getMarkerIcon(null));
                    }
                } else {
                    // On the main thread the icon stays unset until the listener runs, so a marker
                    // added before then gets no image from this overlay.
                    ImageLoadListener listener = new ImageLoadListener(this);
                    ImageHelper.loadBitmapAsync(mImageUri, listener);
                }
            } else {
                mMarkerOptions.icon(MarkerIcons.getMarkerIcon(null));
            }
        }
    }

    @Override
    protected void remove() {
        if (mMarker != null) {
            mMarker.remove();
            mMarker = null;
        }
    }

}
