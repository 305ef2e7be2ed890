/*
 * Stand-in for Google Play services Wearable (play-services-wearable), which cannot be had here.
 * Only the members the app calls, written from those calls.
 *
 * The data layer of this stand-in: it runs in the app's process, keeps the data items by uri and
 * the registered listeners, and tells the data listeners about each change. A watch app on the same
 * layer reads the items back (getDataItem) and sends its messages (sendMessage) to the registered
 * message listeners.
 */
package com.google.android.gms.wearable;

import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Everything here happens on the caller's thread before the call returns: putDataItem and
 * deleteDataItems call each data listener, and sendMessage calls each message listener. The real
 * Wearable data layer delivers changes and messages later and across devices.
 */
final class LocalDataLayer implements DataApi, MessageApi {
    static final LocalDataLayer INSTANCE = new LocalDataLayer();

    private final Map<Uri, DataMap> items = Collections.synchronizedMap(new LinkedHashMap<Uri, DataMap>());
    private final List<DataListener> dataListeners = new CopyOnWriteArrayList<DataListener>();
    private final List<MessageListener> messageListeners = new CopyOnWriteArrayList<MessageListener>();

    private LocalDataLayer() {
    }

    private static Status check(GoogleApiClient client) {
        return client != null && client.isConnected() ? Status.SUCCESS : Status.INTERNAL_ERROR;
    }

    private void notifyChanged(Uri uri) {
        List<Uri> changed = new ArrayList<Uri>();
        changed.add(uri);
        for (DataListener l : dataListeners) {
            l.onDataChanged(new DataEventBuffer(changed));
        }
    }

    private static PendingResult<DataItemResult> itemResult(final Status status, final Uri uri, final DataMap map) {
        return new PendingResult<DataItemResult>(new DataItemResult() {
            @Override
            public Status getStatus() {
                return status;
            }

            @Override
            public DataItem getDataItem() {
                return map == null ? null : new DataItem(uri, map);
            }
        });
    }

    @Override
    public PendingResult<DataItemResult> putDataItem(GoogleApiClient client, PutDataRequest request) {
        final Status status = check(client);
        DataMap stored = null;
        if (status.isSuccess()) {
            stored = request.dataMap.copy();
            items.put(request.getUri(), stored);
            notifyChanged(request.getUri());
        }
        return itemResult(status, request.getUri(), stored);
    }

    @Override
    public PendingResult<DataItemResult> getDataItem(GoogleApiClient client, Uri uri) {
        Status status = check(client);
        DataMap stored = status.isSuccess() ? items.get(uri) : null;
        return itemResult(status, uri, stored == null ? null : stored.copy());
    }

    @Override
    public PendingResult<DeleteDataItemsResult> deleteDataItems(GoogleApiClient client, Uri uri) {
        final Status status = check(client);
        final int deleted = status.isSuccess() && items.remove(uri) != null ? 1 : 0;
        if (deleted > 0) {
            notifyChanged(uri);
        }
        return new PendingResult<DeleteDataItemsResult>(new DeleteDataItemsResult() {
            @Override
            public Status getStatus() {
                return status;
            }

            @Override
            public int getNumDeleted() {
                return deleted;
            }
        });
    }

    @Override
    public PendingResult<Status> addListener(GoogleApiClient client, DataListener listener) {
        Status status = check(client);
        if (status.isSuccess() && !dataListeners.contains(listener)) {
            dataListeners.add(listener);
        }
        return new PendingResult<Status>(status);
    }

    @Override
    public PendingResult<Status> removeListener(GoogleApiClient client, DataListener listener) {
        dataListeners.remove(listener);
        return new PendingResult<Status>(Status.SUCCESS);
    }

    @Override
    public PendingResult<Status> addListener(GoogleApiClient client, MessageListener listener) {
        Status status = check(client);
        if (status.isSuccess() && !messageListeners.contains(listener)) {
            messageListeners.add(listener);
        }
        return new PendingResult<Status>(status);
    }

    /**
     * nodeId is ignored. The message goes to every message listener registered on this layer,
     * whereas the real MessageApi delivers it only to the node that nodeId names.
     */
    @Override
    public PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, final String nodeId, final String path,
                                                        final byte[] data) {
        final Status status = check(client);
        if (status.isSuccess()) {
            MessageEvent event = new MessageEvent() {
                public String getPath() {
                    return path;
                }

                public byte[] getData() {
                    return data;
                }

                public String getSourceNodeId() {
                    return "local"; // the one node of this in-process layer
                }
            };
            for (MessageListener l : messageListeners) {
                l.onMessageReceived(event);
            }
        }
        return new PendingResult<SendMessageResult>(new SendMessageResult() {
            @Override
            public Status getStatus() {
                return status;
            }
        });
    }

    @Override
    public PendingResult<Status> removeListener(GoogleApiClient client, MessageListener listener) {
        messageListeners.remove(listener);
        return new PendingResult<Status>(Status.SUCCESS);
    }
}
