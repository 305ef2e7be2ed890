/*
 * Connects to the Wearable data layer through ConnectionManager and offers put and delete of data
 * items as blocking calls that await the result. The async variants hand a PutDataTask or
 * DeleteDataTask to AsyncRunner and report the outcome to a callback. Once requests start, this
 * object receives incoming messages and data events and forwards each to its own listener lists. A
 * count of running blocking calls lets stopRequests wait briefly for them before removing the
 * listeners.
 */
package com.app.wear;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import com.drasator.common.AsyncRunner;
import com.drasator.common.ClientState;
import com.drasator.common.ConnectionManager;
import com.drasator.common.ResultCallback;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import java.util.ArrayList;
import java.util.List;

public class WearDataClient extends ConnectionManager implements DataApi.DataListener, MessageApi.MessageListener {
    private List<MessageApi.MessageListener> messageListeners = new ArrayList<MessageApi.MessageListener>();
    private List<DataApi.DataListener> dataListeners = new ArrayList<DataApi.DataListener>();

    // set while a blocking request is running, so stopRequests can wait for it
    private boolean ready = false;
    // number of blocking requests currently running
    private int running = 0;
    /**
     * Each true adds one running call and each false removes one. ready stays true while the count
     * is above zero, so two overlapping puts keep it set until both finish.
     */
    private synchronized void setReady(boolean r) {
        running += r ? 1 : -1;
        ready = running > 0;
    }
    private synchronized boolean isReady() {
        return ready;
    }

    public WearDataClient(Context context) {
        super(context);
    }

    public void deleteDataAsync(Uri uri, ResultCallback<Boolean> callback) {
        AsyncRunner.executeWithResult(new DeleteDataTask(this,uri), callback);
    }

    public void addMessageListener(MessageApi.MessageListener listener) {
        if(!messageListeners.contains(listener)) {
            messageListeners.add(listener);
        }
    }

    public void putDataAsync(PutDataRequest request, ResultCallback<Boolean> callback) {
        AsyncRunner.executeWithResult(new PutDataTask(this,request), callback);
    }

    /**
     * Counts the call as running before waiting for the connection, so every put or delete must
     * end with setReady(false).
     */
    @Override
    protected void waitWhileInitializing(long timeout) {
        setReady(true);
        super.waitWhileInitializing(timeout);
    }

    public boolean deleteDataItem(Uri uri) {
        // The await below blocks, so calls on the main thread are refused.
        if(Looper.myLooper() == Looper.getMainLooper()) {
            throw new RuntimeException("method can not be called from main thread");
        }
        waitWhileInitializing(1500);
        boolean result = false;
        // If the connection is not initialized after waitWhileInitializing(1500), the call returns
        // false without touching the data layer.
        if(getState() == ClientState.INITIALIZED) {
            result =  Wearable.DataApi.deleteDataItems(getClient(),uri).await().getStatus().isSuccess();
        }
        setReady(false);
        return result;
    }

    public boolean putDataItem(PutDataRequest request) {
        if(Looper.myLooper() == Looper.getMainLooper()) {
            throw new RuntimeException("method can not be called from main thread");
        }
        waitWhileInitializing(1500);
        boolean result = false;
        if(getState() == ClientState.INITIALIZED) {
            result = Wearable.DataApi.putDataItem(getClient(),request).await().getStatus().isSuccess();
        }
        setReady(false);
        return result;
    }

    public void removeMessageListener(MessageApi.MessageListener listener) {
        messageListeners.remove(listener);
    }

    @Override
    protected boolean startRequests() {
        Status mStatus = Wearable.MessageApi.addListener(getClient(),this).await();
        Status dStatus = Wearable.DataApi.addListener(getClient(),this).await();

        return mStatus.isSuccess() && dStatus.isSuccess();
    }

    @Override
    protected void stopRequests() {
        // Polls every 100 ms, for at most 1500 ms, while blocking calls are counted as running,
        // and stops early if interrupted. The listeners are removed afterwards in every case.
        int maxw = 1500;
        int waited = 0;
        while (isReady()) {
            try {
                Thread.sleep(100);
                waited += 100;
                if(waited >= maxw) {
                    break;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                break;
            }
        }
        Wearable.MessageApi.removeListener(getClient(),this).await();
        Wearable.DataApi.removeListener(getClient(),this).await();
    }

    @Override
    protected List<Api<? extends Api.ApiOptions.NotRequiredOptions>> getApis() {
        List<Api<? extends Api.ApiOptions.NotRequiredOptions>> apis = new ArrayList<Api<? extends Api.ApiOptions.NotRequiredOptions>>();
        apis.add(Wearable.API);
        return apis;
    }

    @Override
    public void onDataChanged(DataEventBuffer dataEventBuffer) {
        // Each data event buffer goes to every non-null data listener in list order.
        for(DataApi.DataListener l : dataListeners) {
            if(l != null) { l.onDataChanged(dataEventBuffer); }
        }
    }
    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        // Each incoming message goes to every non-null message listener, in the order they were
        // added.
        for(MessageApi.MessageListener l : messageListeners) {
            if(l != null) { l.onMessageReceived(messageEvent); }
        }
    }
}
