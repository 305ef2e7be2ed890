/*
 * Builds one data item at a fixed path. Values go into getDataMap, and send converts the map and
 * queues an async put, so values added after send are left out. deleteData removes the items at
 * the same URI.
 */
package com.app.wear;

import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.PutDataMapRequest;

public class WearDataRequest {
	private WearDataClient client;
	PutDataMapRequest request;

	public WearDataRequest(WearDataClient google, String path) {
		client = google;
		request = PutDataMapRequest.create(path);
	}

	public void send() {
		client.putDataAsync(request.asPutDataRequest(), new SaveResultCallback(this));
	}

	public void deleteData() {
		client.deleteDataAsync(request.getUri(), new DeleteResultCallback(this));
	}

	public DataMap getDataMap() {
		return request.getDataMap();
	}
}
