// Stand-in for Google Play services maps (com.google.android.gms.maps.MapsInitializer), written from the app's callers.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    private MapsInitializer() {
    }

    /** Nothing has to be loaded for the stand-in map; returns 0 (success). */
    public static synchronized int initialize(Context context) {
        return 0;
    }
}
