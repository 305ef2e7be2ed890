package de.mirorix.tracking;

import android.location.Location;

import java.util.Vector;

/**
 * Listener interface to listen to state changes in TrackRecorder.
 */
public interface TrackListener {

    /**
     * Called when the state of the recorder changes.
     */
    void onStateChanged(RecordingState state);

    /**
     * called when the location-provider has a new location, regardless of being recorded or not.
     * 
     * @param lastLocation the last location
     */
    void onLocationUpdate(Location lastLocation);

    /**
     * Called on every update-interval with the number of elapsed seconds since start of recording.
     * 
     * @param elapsedSeconds the number of seconds that passed since the recording has started.
     */
    void onElapsedSeconds(int elapsedSeconds);

    /**
     * Called when a location has been recorded to path.
     * 
     * @param pathPoints the recorded points of the track
     * @param lastPoint the recently saved point, convenience helper
     */
    void onPointRecorded(Vector<Location> pathPoints, Location lastPoint);
}
