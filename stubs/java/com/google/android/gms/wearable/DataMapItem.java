/*
 * Stand-in for Google Play services Wearable (play-services-wearable), which cannot be had here.
 * The values of a data item written as a DataMap (PutDataMapRequest).
 */
package com.google.android.gms.wearable;

import android.net.Uri;

public class DataMapItem {
    private final DataItem item;

    private DataMapItem(DataItem item) {
        this.item = item;
    }

    public static DataMapItem fromDataItem(DataItem item) {
        return new DataMapItem(item);
    }

    public Uri getUri() {
        return item.getUri();
    }

    public DataMap getDataMap() {
        return item.dataMap;
    }
}
