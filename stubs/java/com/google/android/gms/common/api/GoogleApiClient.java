/*
 * Stand-in for Google Play services' GoogleApiClient (play-services-base), which cannot be had here.
 * Only the members the app calls, written from those calls. There is no Play services process on
 * this device: connect() connects to the in-process stand-in services at once and reports
 * onConnected on the main thread, as the library reports it.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a client whose connect() succeeds on the next main-thread turn whenever at least one Api
 * was added, so unlike the library it never reports failure because Play services is missing or
 * outdated.
 */
public abstract class GoogleApiClient {

    public interface ConnectionCallbacks {
        int CAUSE_SERVICE_DISCONNECTED = 1;
        int CAUSE_NETWORK_LOST = 2;

        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public abstract Context getContext();

    public abstract boolean hasApi(Api<?> api);

    public abstract void connect();

    public abstract void disconnect();

    public abstract boolean isConnected();

    public abstract boolean isConnecting();

    public static final class Builder {
        private final Context context;
        private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<OnConnectionFailedListener>();
        private final List<Api<?>> apis = new ArrayList<Api<?>>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addApi(Api<? extends Api.ApiOptions.NotRequiredOptions> api) {
            apis.add(api);
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            callbacks.add(listener);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        /**
         * Unlike the library, whose build() throws IllegalArgumentException when no Api was added,
         * this stub still builds the client and reports SERVICE_MISSING from connect() instead.
         */
        public GoogleApiClient build() {
            return new LocalClient(context, apis, callbacks, failedListeners);
        }
    }

    /** The client of this stand-in: it connects to the in-process services. */
    private static final class LocalClient extends GoogleApiClient {
        private final Context context;
        private final List<Api<?>> apis;
        private final List<ConnectionCallbacks> callbacks;
        private final List<OnConnectionFailedListener> failedListeners;
        private volatile boolean connected;
        private volatile boolean connecting;

        LocalClient(Context context, List<Api<?>> apis, List<ConnectionCallbacks> callbacks,
                    List<OnConnectionFailedListener> failedListeners) {
            this.context = context;
            this.apis = new ArrayList<Api<?>>(apis);
            this.callbacks = new ArrayList<ConnectionCallbacks>(callbacks);
            this.failedListeners = new ArrayList<OnConnectionFailedListener>(failedListeners);
        }

        @Override
        public Context getContext() {
            return context;
        }

        @Override
        public boolean hasApi(Api<?> api) {
            return apis.contains(api);
        }

        @Override
        public void connect() {
            if (connected || connecting) {
                return;
            }
            connecting = true;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (!connecting) {
                        return;
                    }
                    connecting = false;
                    if (apis.isEmpty()) {
                        ConnectionResult failure = new ConnectionResult(ConnectionResult.SERVICE_MISSING);
                        for (OnConnectionFailedListener l : failedListeners) {
                            l.onConnectionFailed(failure);
                        }
                        return;
                    }
                    connected = true;
                    for (ConnectionCallbacks c : callbacks) {
                        c.onConnected(null);
                    }
                }
            });
        }

        @Override
        public void disconnect() {
            connecting = false;
            connected = false;
        }

        @Override
        public boolean isConnected() {
            return connected;
        }

        @Override
        public boolean isConnecting() {
            return connecting;
        }
    }
}
