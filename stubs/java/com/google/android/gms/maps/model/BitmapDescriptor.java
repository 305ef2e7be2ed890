// Stand-in for Google Play services maps (com.google.android.gms.maps.model.BitmapDescriptor), written from the app's callers.
package com.google.android.gms.maps.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/** A marker image: either a drawable resource id or a bitmap. */
public final class BitmapDescriptor {
    private final int resourceId;
    private final transient Bitmap bitmap; // transient: the app writes its overlays with Gson (AvalancheReportMapLayer)

    BitmapDescriptor(int resourceId, Bitmap bitmap) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
    }

    /** The image as a bitmap; a resource is decoded with the given context (null if it cannot be). */
    public Bitmap toBitmap(Context context) {
        if (bitmap != null) {
            return bitmap;
        }
        if (context == null || resourceId == 0) {
            return null;
        }
        return BitmapFactory.decodeResource(context.getResources(), resourceId);
    }
}
