/*
 * Stand-in for Google Play services Wearable (play-services-wearable), which cannot be had here.
 *
 * WearNode is not an SDK type: it is the watch side of this stand-in, a Wear watch paired with the phone (the
 * device's `watch`). Its watch app joins the data layer with its own client, as the app does, and receives each
 * data item the phone puts or deletes; received() is what it got, in the order it came.
 */
package com.google.android.gms.wearable;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WearNode implements DataApi.DataListener, GoogleApiClient.ConnectionCallbacks {
    private final String name;
    private final GoogleApiClient client;
    private final List<String> received = Collections.synchronizedList(new ArrayList<String>());

    /** Pairs the watch: its client connects (on the main looper) and then listens to the data layer. */
    public WearNode(Context context, String name) {
        this.name = name;
        client = new GoogleApiClient.Builder(context).addApi(Wearable.API).addConnectionCallbacks(this).build();
        client.connect();
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        Wearable.DataApi.addListener(client, this);
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
        for (Uri uri : dataEvents.uris()) {
            DataItem item = Wearable.DataApi.getDataItem(client, uri).await().getDataItem();
            received.add(uri.getPath() + (item == null ? " deleted" : " " + item.dataMap));
        }
        dataEvents.release();
    }

    /** The data items the watch received: "path {values}" or "path deleted". */
    public List<String> received() {
        synchronized (received) {
            return new ArrayList<String>(received);
        }
    }

    @Override
    public String toString() {
        return name;
    }
}
