package com.drasator.common;

class ConnectResultCallback implements ResultCallback<Boolean> {
    final ConnectionManager owner;

    ConnectResultCallback(ConnectionManager owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(Boolean status) {
        // if client could not start API request disconnect.
        if (!status) {
            // Stopping runs in the background, so the state becomes UNINITIALIZED only later. The
            // pending callback below still gets false immediately.
            owner.disconnect();
            // otherwise we are good to go
        } else {
            owner.state = ClientState.INITIALIZED;
        }
        // forward status to the connect callback
        if (owner.pendingCallback != null) {
            owner.pendingCallback.onResult(status);
            owner.pendingCallback = null;
        }
    }
}
