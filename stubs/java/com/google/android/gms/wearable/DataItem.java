/*
 * Stand-in for Google Play services Wearable (play-services-wearable), which cannot be had here.
 * A data item as the data layer keeps it: its uri and its values (read them with DataMapItem).
 */
package com.google.android.gms.wearable;

import android.net.Uri;

public class DataItem {
    private final Uri uri;
    final DataMap dataMap;

    DataItem(Uri uri, DataMap dataMap) {
        this.uri = uri;
        this.dataMap = dataMap;
    }

    public Uri getUri() {
        return uri;
    }
}
