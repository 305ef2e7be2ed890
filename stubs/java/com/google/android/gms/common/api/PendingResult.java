/*
 * Stand-in for Google Play services' PendingResult (play-services-base). In this stand-in the
 * result is already known when the call returns, so await hands it back at once.
 */
package com.google.android.gms.common.api;

public class PendingResult<R extends Result> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public R await() {
        return result;
    }
}
