/*
 * Finishes a stop-and-reset once the manager's requests are stopped: marks it uninitialized,
 * disconnects its client and, if asked, connects again.
 */
package com.drasator.common;

class DisconnectCallback implements ResultCallback<Void> {
    final ConnectionManager owner;
    final boolean reconnect;
    final ResultCallback<Boolean> callback;

    DisconnectCallback(ConnectionManager owner, boolean reconnect, ResultCallback<Boolean> callback) {
        this.owner = owner;
        this.reconnect = reconnect;
        this.callback = callback;
    }

    @Override
    public void onResult(Void nothing) {
        owner.state = ClientState.UNINITIALIZED;
        // finally disconnect from the client
        owner.client.disconnect();
        // if connect again is desired connect the client
        if (reconnect) {
            // connect reports true at once and skips connecting if the client still counts as
            // connected or connecting.
            owner.connect(callback);
        }
    }
}
