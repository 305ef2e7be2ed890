package de.mirorix.tracking;

/**
 * Enum to determine the current state for recording process.
 */
public enum RecordingState {

    /**
     * Fixes are recorded and time accumulates only in STARTED.
     */
    STARTED, PAUSED, STOPPED;
}
