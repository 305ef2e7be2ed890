/*
 * Playback states: paused, playing or stopped.
 */
package de.mirorix.framework;

public enum PlaybackState {
    PAUSE,
    PLAY,
    STOP
}
