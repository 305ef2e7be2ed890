package de.mirorix.guidance;

import android.location.Location;

import de.mirorix.tracking.RecordingState;
import de.mirorix.tracking.TrackListener;
import de.mirorix.tracking.TrackRecorder;

import java.util.Vector;

/**
 * Maps TrackRecorder events to onTrackUpdate. Only a state change sets stateChanged true.
 */
public class TrackingForwarder implements TrackListener {

	private TrackingCallbacks listener;

	private TrackRecorder trackingSession;

	public TrackingForwarder(TrackingCallbacks listener,
			TrackRecorder trackingSession) {

		this.listener = listener;
		this.trackingSession = trackingSession;
	}

	/**
	 * Informs listener when the TrackRecorder reports elapsed time.
	 */
	@Override
	public void onElapsedSeconds(int elapsedSeconds) {

		listener.onTrackUpdate(trackingSession, false);

	}

	/**
	 * Raw location updates are not forwarded. Listeners only hear about recorded points.
	 */
	@Override
	public void onLocationUpdate(Location location) {
	}

	/**
	 * Informs listener when the TrackRecorder changes the recording's internal
	 * state.
	 */
	@Override
	public void onStateChanged(RecordingState state) {
		listener.onTrackUpdate(trackingSession, true);

	}

	/**
	 * Informs listener when the TrackRecorder records a new point.
	 */
	@Override
	public void onPointRecorded(Vector<Location> track,
			Location detectedLocation) {
		listener.onTrackUpdate(trackingSession, false);
	}

}
