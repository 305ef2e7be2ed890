/*
 * Stand-in for Google Play services Wearable (play-services-wearable), which cannot be had here.
 * Only the members the app calls, written from those calls. A buffer holds the uris of the data
 * items that changed.
 */
package com.google.android.gms.wearable;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class DataEventBuffer {
    private final List<Uri> changed;

    DataEventBuffer(List<Uri> changed) {
        this.changed = new ArrayList<Uri>(changed);
    }

    public int getCount() {
        return changed.size();
    }

    /** The uris of the changed items (for the watch side, WearNode). */
    List<Uri> uris() {
        return new ArrayList<Uri>(changed);
    }

    public void release() {
        changed.clear();
    }
}
