/*
 * Calls the manager's stopRequests in the background, logging and swallowing any Exception so the
 * disconnect step still follows.
 */
package com.drasator.common;

import android.util.Log;

class StopRequest implements Computation<Void> {
    final ConnectionManager owner;

    StopRequest(ConnectionManager owner) {
        this.owner = owner;
    }

    @Override
    public Void compute(AsyncJob<Void, Void, Void> task) {
        try {
            owner.stopRequests();
        } catch (Exception e) {
            Log.e(getClass().getName(), "Error stopping request");
            e.printStackTrace();
        }
        return null;
    }
}
