/*
 * Calls the manager's startRequests inside a background task and turns a thrown Exception into
 * false, so the connect callback still gets a result.
 */
package com.drasator.common;

import android.util.Log;

class StartRequest implements Computation<Boolean> {
    final ConnectionManager owner;

    StartRequest(ConnectionManager owner) {
        this.owner = owner;
    }

    @Override
    public Boolean compute(AsyncJob<Void, Void, Boolean> task) {
        boolean result;
        try {
            result = owner.startRequests();
        } catch (Exception e) {
            Log.e(getClass().getName(), "Error starting request");
            e.printStackTrace();
            result = false;
        }
        return result;
    }
}
