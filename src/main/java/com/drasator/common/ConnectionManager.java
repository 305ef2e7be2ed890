package com.drasator.common;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Api.ApiOptions.NotRequiredOptions;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClient.Builder;
import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks;
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener;

import java.util.List;

/**
 * Manages creation of a {@link GoogleApiClient} which connects to a desired Api (ApiClient) and stopping of requests.
 *
 */
public abstract class ConnectionManager implements ConnectionCallbacks, OnConnectionFailedListener {
    private static final String logTag = ConnectionManager.class.getName();

    GoogleApiClient client;
    volatile ClientState state;
    /**
     * Holds the connect callback until the start result or the connection failure arrives. It is
     * cleared after being called once.
     */
    ResultCallback<Boolean> pendingCallback;

    /**
     * @param context the context which builds the google client
     */
    public ConnectionManager(Context context) {
        Builder clientBuilder = new Builder(context)
            .addConnectionCallbacks(this)
            .addOnConnectionFailedListener(this);
        // getApis() runs inside the constructor, before subclass fields are initialized.
        // Implementations must not rely on their own instance fields.
        for (Api<? extends NotRequiredOptions> api : getApis()) {
            clientBuilder.addApi(api);
        }
        client = clientBuilder.build();
        state = ClientState.UNINITIALIZED;
    }

    /**
     * Connect client to api server. After the connection is made the respective requests to the api will be started.
     */
    public void connect() {
        connect(null);
    }

    /*
    Blocks while the client is initializing, at most for the given timeout in milliseconds.
     */
    protected void waitWhileInitializing(long timeout) {
        // Polls in 100 ms steps, so the wait is rounded up. A timeout of 250 sleeps 300 ms, and a
        // timeout of 0 still sleeps 100 ms. The state update that ends initializing runs on the
        // main thread, so calling this on the main thread waits for the full timeout.
        long elapsed = 0;
        while (getState() == ClientState.INITIALIZING) {
            try {
                Thread.sleep(100);
                elapsed += 100;
                if (elapsed >= timeout) {
                    break;
                }
            } catch (InterruptedException e) {
                // An interrupt ends the wait early.
                e.printStackTrace();
                Thread.currentThread().interrupt();
                break;
            }
        }
    }

    /**
     * Connect client to api server.
     *
     * @param resultCallback called with success status at the end. Gets informed of success iff connected successfully
     * and request to api could be started successfully.
     */
    public void connect(ResultCallback<Boolean> resultCallback) {
        // While already connected or connecting, this reports true at once on the caller's thread.
        // That happens even if requests have not started yet. This callback is not stored, and any
        // earlier pending callback stays in place.
        if (client.isConnected() || client.isConnecting()) {
            if (resultCallback != null) {
                resultCallback.onResult(true);
            }
            return;
        }
        // save callback for later.
        pendingCallback = resultCallback;
        // The state is set before connecting, so waitWhileInitializing sees INITIALIZING from this
        // point.
        state = ClientState.INITIALIZING;
        client.connect();
    }

    /**
     * Stop api requests and then optionally reconnect with a new Api request. State is set to UNINITIALIZED before
     * reconnecting.
     *
     * @param reconnect whether to reconnect after request is stopped
     * @param resultCallback called after reconnection if reconnect is set to true
     */
    protected void stopAndReset(boolean reconnect, ResultCallback<Boolean> resultCallback) {
        // if not connected there is nothing to stop or reset.
        if (!client.isConnected()) return;
        // Not reached when disconnected; in that case resultCallback is never called and the state
        // stays as it is. stopRequests runs on a pool thread, and DisconnectCallback then runs on
        // the main thread.
        AsyncRunner.executeWithResult(new StopRequest(this), new DisconnectCallback(this, reconnect, resultCallback));
    }

    /**
     * Stop api request and disconnect from client.
     */
    public void disconnect() {
        // Does nothing unless the client is connected.
        stopAndReset(false, null);
    }

    /**
     * Subclasses must implement to start the request.
     *
     * @return true iff successfully started else false
     */
    protected abstract boolean startRequests();

    /**
     * Subclasses must implement to stop the request.
     */
    protected abstract void stopRequests();

    /**
     * Get the raw {@link GoogleApiClient}.
     *
     * @return the GoogleApiClient which is used for connection
     */
    protected GoogleApiClient getClient() {
        return client;
    }

    /**
     * Get the currently associated {@link ClientState}.
     *
     * @return the current state
     */
    public ClientState getState() {
        return state;
    }

    /**
     * Get the Apis which are used for the Client.
     *
     * @return the list containing the used apis
     */
    protected abstract List<Api<? extends NotRequiredOptions>> getApis();

    /* CONNECTION CALLBACKS */

    @Override
    public void onConnected(Bundle bundle) {
        // startRequests runs on a pool thread. ConnectResultCallback then sets INITIALIZED or
        // disconnects, on the main thread.
        Log.d(logTag, "onConnected()");
        // run startRequests in background thread (it needs to block until completion)
        AsyncRunner.executeWithResult(new StartRequest(this), new ConnectResultCallback(this));
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // The pending callback gets false once and is cleared. The state returns to UNINITIALIZED.
        state = ClientState.UNINITIALIZED;
        if (pendingCallback != null) {
            pendingCallback.onResult(false);
            pendingCallback = null;
        }

        Log.e(logTag, "onConnectionFailed() with errorCode " + connectionResult.getErrorCode());
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // A suspension is only logged; state and pendingCallback are unchanged.
        Log.w(logTag, "onConnectionSuspended() " + cause);
    }
}
