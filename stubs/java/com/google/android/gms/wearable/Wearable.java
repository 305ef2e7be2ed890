/*
 * Stand-in for Google Play services Wearable (play-services-wearable), which cannot be had here.
 * Only the members the app calls, written from those calls. The data layer is an in-process
 * store (see LocalDataLayer) that keeps the items the app puts and tells the registered
 * listeners; a watch joins it only as a WearNode (the device's `watch`).
 */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Api;

public class Wearable {
    public static final Api<Api.ApiOptions.NoOptions> API = new Api<Api.ApiOptions.NoOptions>("Wearable.API");
    public static final DataApi DataApi = LocalDataLayer.INSTANCE;
    public static final MessageApi MessageApi = LocalDataLayer.INSTANCE;

    private Wearable() {
    }
}
