package de.mirorix.tracking;

import android.location.Location;

import de.mirorix.location.LocationObserver;
import de.mirorix.location.LocationTracker;
import de.mirorix.util.GeoUtils;
import de.mirorix.util.UnitConversions;
import de.mirorix.objects.GPXTrack;

import java.util.ArrayList;
import java.util.Vector;

/**
 * class to record gps track
 */
public class TrackRecorder implements LocationObserver {

    private RecordingState state = RecordingState.STOPPED;
    /**
     * Kept in m/s, as Location reports it. getMaxSpeed converts it to km/h, and restoreFromTrack
     * converts back.
     */
    private float maxSpeed = 0.0f;
    private long startTime = 0;
    /**
     * Seconds from finished STARTED spans. The running span is counted from startTime.
     */
    private int elapsedSeconds = 0;
    /**
     * 0 means no earlier fix in this span, so the first fix adds no movement time.
     */
    private long lastFixTime = 0;
    private long movementMillis = 0;

    private RecorderThread updateThread;

    private Location lastLocation;
    private LocationTracker locationProvider = LocationTracker.getInstance();

    /** the filtered points of the track. */
    private Vector<Location> trackPoints = new Vector<Location>();
    /** all recorded points, used for altitude analysis. */
    private Vector<Location> allPoints = new Vector<Location>();
    private ArrayList<TrackListener> listeners = new ArrayList<TrackListener>();

    /**
     * Adds a point to the set of recorded points.
     * 
     * @param lastValidLocation the point to add
     */
    private void addPoint(Location lastValidLocation) {
        // Null when pausing or stopping before any fix arrived. Listeners receive the live vector,
        // not a copy.
        if (lastValidLocation != null) {
            trackPoints.add(lastValidLocation);
            allPoints.add(lastValidLocation);

            for (TrackListener listener : listeners) {
                if (listener != null) {
                    listener.onPointRecorded(trackPoints, lastValidLocation);
                }
            }
        }
    }

    /**
     * Saves the currently elapsed time in the status-variable 'elapsedSeconds'. Also stops any
     * running timer-thread.
     */
    private void accumulateElapsedTime() {
        if (state == RecordingState.STARTED) {
            // Must run while state is still STARTED, so pause and stop call it before changing
            // state.
            elapsedSeconds += UnitConversions.secondsSince(startTime);
        }
        stopUpdates();
    }

    private void restartUpdates() {
        stopUpdates();
        // A Thread starts only once, so each restart needs a new instance. It shares the
        // recorder's listener list.
        this.updateThread = new RecorderThread(this, listeners);
        this.updateThread.beginSampling();
    }

    private void stopUpdates() {
        this.lastFixTime = 0;
        if (this.updateThread != null) {
            this.updateThread.haltSampling();
        }
    }

    /** Returns the curent state */
    public RecordingState getState() {
        return state;
    }

    /**
     * called when there is a new location-fix, depending on some status this point is added to the
     * set of recorded points. The point is added if it reaches some requirements, like its distance
     * to the last recorded point compared to its accuracy.
     * 
     * @param location the new location fix
     */
    @Override
    public void onLocationUpdate(Location location) {
        // The very first fix is only remembered; recording starts with the second.
        boolean hadLocation = lastLocation != null;
        lastLocation = location;

        if (hadLocation && this.state == RecordingState.STARTED) {
            // Fixes without accuracy, or worse than 100 m, are ignored entirely, and lastFixTime
            // keeps the previous value.
            if (!location.hasAccuracy() || location.getAccuracy() > 100) {
                return;
            }
            // Distance is to the last recorded point, not the last fix, so it grows across skipped
            // fixes.
            final float distance = de.mirorix.routeguidance.GeoUtils.distanceBetween(location, getLastPoint());

            // add valid location to track
            if (getLastPoint() == null
                || distance >= location.getAccuracy()
                || location.getAccuracy() <= 10.0f && distance > 1.0f) {

                // remember max speed and save track point to collection.
                if (location.hasSpeed() && location.getSpeed() > maxSpeed) {
                    maxSpeed = location.getSpeed();
                }
                addPoint(location);
            }

            // determine movement part
            if (trackPoints.size() > 0) {
                if (location.getAccuracy() <= 30.0f && distance > 1.0f) {
                    long diffMoveMillis = 0L;
                    if (lastFixTime > 0) {
                        diffMoveMillis = System.currentTimeMillis() - lastFixTime;
                    }

                    // determine actual velocity and take into account only measurements > 0.25m/s
                    // (0.9km/h)
                    if (diffMoveMillis > 0) {
                        // Metres per millisecond times 1000 gives m/s. For example, 5 m in 10000
                        // ms is 0.5 m/s and counts, while 2 m is 0.2 m/s and does not.
                        double velocity = 1000.0f * distance / diffMoveMillis;
                        if (velocity > 0.25) {
                            movementMillis += diffMoveMillis;
                        }
                    }
                }
            }
            lastFixTime = System.currentTimeMillis();
        }
    }

    /**
     * Restore the state of this recorder based on the given track.
     */
    protected void restoreFromTrack(GPXTrack track) {
        // clear all track points
        clearPoints();
        // reset start time and all times
        this.startTime = 0;
        this.lastFixTime = 0;

        // re-initialize elapsed / maxSpeed / movementMillis from the loaded track
        this.elapsedSeconds = track.getRecordingTime();
        // The track stores seconds and km/h; the recorder uses milliseconds and m/s.
        this.movementMillis = track.getMovementTime() * 1000L;
        this.maxSpeed = (float) track.getMaxSpeed() / 3.6f;
        // load track points
        if (track.hasGeometry()) {
            // Only trackPoints are restored; allPoints stays empty until new fixes arrive.
            this.trackPoints.addAll(GeoUtils.parseLocations(track.getGeometry()));
        }
    }

    public void addListener(TrackListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void onAccurateLocation(Location location) {
        this.lastLocation = location;
        for (TrackListener listener : listeners) {
            if (listener != null) {
                listener.onLocationUpdate(location);
            }
        }
    }

    protected void removeListener(TrackListener listener) {
        listeners.remove(listener);
    }

    /**
     * Starts recording
     * 
     * @return true if locationTracing has been started and track recording is started.
     */
    public boolean startRecording() {
        state = RecordingState.STARTED;
        // If no fine listener can be added, state returns to STOPPED and listeners are not
        // notified.
        boolean enabled = locationProvider.addFineListener(this);

        // If locationprovider is available for recording, start the timer updates.
        if (enabled) {
            // A new span begins; elapsedSeconds from earlier spans is kept.
            startTime = System.currentTimeMillis();
            state = RecordingState.STARTED;
            notifyStateChanged();
            restartUpdates();
        } else {
            state = RecordingState.STOPPED;
        }
        return enabled;
    }

    /**
     * Pause recording to resume later. Also used before stopping the recording to finalize last
     * point.
     */
    public void pauseRecording() {
        locationProvider.removeFineListener(this);
        if (state == RecordingState.STARTED) {
            addPoint(lastLocation);
        }
        accumulateElapsedTime();
        if (!state.equals(RecordingState.PAUSED)) {
            state = RecordingState.PAUSED;
            notifyStateChanged();
        }
    }

    /** Stops recording of track points */
    public void stopRecording() {
        locationProvider.removeCoarseListener(this);
        if (state == RecordingState.STARTED) {
            addPoint(lastLocation);
        }
        accumulateElapsedTime();
        if (!state.equals(RecordingState.STOPPED)) {
            state = RecordingState.STOPPED;
            notifyStateChanged();
        }
    }

    protected void clearListeners() {
        listeners.clear();
    }

    protected void notifyStateChanged() {
        for (TrackListener listener : listeners) {
            if (listener != null) {
                listener.onStateChanged(getState());
            }
        }
    }

    /** The number of seconds that passed from start of recording */
    public int getElapsedSeconds() {
        return state == RecordingState.STARTED ? UnitConversions.secondsSince(startTime) + elapsedSeconds
                                              : elapsedSeconds;
    }

    /** The number of seconds that have been moving */
    public int getMovementSeconds() {
        // Integer division happens before rounding. For example, 1999 ms gives 1 s.
        return Math.round(movementMillis / 1000L);
    }


    protected double getMinAltitude() {
        return GeoUtils.getMinAltitude(trackPoints);
    }

    protected double getMaxAltitude() {
        return GeoUtils.getMaxAltitude(trackPoints);
    }

    public int getStartAltitude() {

        return UnitConversions.round(GeoUtils.computeAltitudeChanges(allPoints)[0]);
    }
    /**
     * Helper method for the altitude analysis of the track points.
     */
    protected double[] getGeometryCoordinates() {
        return GeoUtils.computeAltitudeChanges(trackPoints);
    }
    /**
     * The length of the recorded track in meters.
     */
    public double getDistance() {
        double sum = 0.0;
        // Fewer than two points give 0.
        for (int i = 0; i < trackPoints.size() - 1; i++) {
            sum += trackPoints.get(i).distanceTo(trackPoints.get(i + 1));
        }
        return sum;
    }

    /** The average speed in km/h */
    protected double getAverageSpeed() {
        // m/s times 3.6 gives km/h. For example, 1800 m in 600 s is 10.8 km/h. 0 elapsed seconds
        // returns 0.
        return getElapsedSeconds() > 0 ? getDistance() / getElapsedSeconds() * 3.6 : 0.0;
    }

    /** The average moving speed in km/h */
    protected double getMovingAverageSpeed() {
        return getMovementSeconds() > 0 ? getDistance() / getMovementSeconds() * 3.6 : 0.0;
    }

    /** The maximum speed in km/h */
    protected float getMaxSpeed() {
        return maxSpeed * 3.6f;
    }

    /** Returns the last point of the track */
    public Location getLastPoint() {
        return trackPoints.size() > 0 ? trackPoints.lastElement() : null;
    }

    /** Returns the current location */
    public Location getCurrentLocation() {
        return lastLocation;
    }

    /** Clears all points */
    protected void clearPoints() {
        this.trackPoints.clear();
        this.allPoints.clear();
    }
}
