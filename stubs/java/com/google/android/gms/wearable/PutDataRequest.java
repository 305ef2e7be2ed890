/*
 * Stand-in for Google Play services Wearable (play-services-wearable), which cannot be had here.
 * Only the members the app calls, written from those calls. A request names a data item by its
 * uri (wear:/path) and carries its values.
 */
package com.google.android.gms.wearable;

import android.net.Uri;

public class PutDataRequest {
    private final Uri uri;
    final DataMap dataMap;

    PutDataRequest(Uri uri, DataMap dataMap) {
        this.uri = uri;
        this.dataMap = dataMap;
    }

    public Uri getUri() {
        return uri;
    }
}
