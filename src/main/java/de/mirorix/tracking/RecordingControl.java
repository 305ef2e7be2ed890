package de.mirorix.tracking;

import de.mirorix.objects.GPXTrack;
import de.mirorix.objects.GPXWaypoint;

import java.util.Collection;

/**
 * A Basic interface to control a recording for main control- and track-controller views.
 */
public interface RecordingControl {

    /** the track of the recording */
    GPXTrack getTrack();

    /** discards the current track recording */
    void discardRecording();

    /** stops the current track recording */
    void stopRecording();

    /** saves the current track recording */
    void saveRecording();

    /**
     * get the current status of application (recording or not)
     * 
     * @return <code>true</code> if recording is active, otherwise <code>false</code>
     */
    boolean isRecording();

    /**
     * Returns one of STARTED, PAUSED or STOPPED, unlike isRecording.
     */
    RecordingState getState();

    /**
     * Takes the given waypoints out of the recorded track.
     */
    void removeWaypoints(Collection<GPXWaypoint> selected);

    /**
     * Adds the given waypoints to the recorded track.
     */
    void addWaypoints(Collection<GPXWaypoint> selected);

    void resumeRecording();

    void startRecording();

    void suspendRecording();

}
