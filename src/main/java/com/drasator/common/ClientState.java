package com.drasator.common;

/**
 * Written by ConnectionManager and its callbacks, and read via getState().
 */
public enum ClientState {
    /**
     * The GoogleClient is not connected and no connection is being established.
     */
    UNINITIALIZED,
    /**
     * The GoogleClient is connecting, or it is connected but the API requests have not reported their result yet.
     */
    INITIALIZING,
    /**
     * The GoogleClient is connected and the API requests have been started successfully.
     */
    INITIALIZED
}
