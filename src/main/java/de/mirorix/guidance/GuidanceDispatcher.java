package de.mirorix.guidance;

import android.content.Context;

import com.drasator.common.ResultCallback;

import de.mirorix.application.AppConfig2;
import de.mirorix.routeguidance.RouteGuidanceTracker;
import de.mirorix.routeguidance.RouteStatistics;
import de.mirorix.tracking.RecordingState;
import de.mirorix.tracking.TrackRecorder;

import java.util.HashSet;
import java.util.Set;

/**
 *
 * Convenience class that relays method calls to the respective listener
 * implementation.
 *
 */
public class GuidanceDispatcher extends TrackingCallbacks {

	/**
	 * Created lazily by getInstance() with no locking.
	 */
	private static GuidanceDispatcher instance = null;

	private Set<TrackingCallbacks> listeners;

	/**
	 * Number of start() calls not yet matched by stop(). Listeners are stopped only when it drops
	 * back to 0.
	 */
	private int depth;

	/**
	 * Outcome of the last full start round, written by GuidanceCallback. A failed round makes the
	 * next start() restart all listeners.
	 */
	boolean lastResult;

	/**
	 * @return Singleton instance.
	 */
	public static GuidanceDispatcher getInstance() {

		if (instance == null) {
			instance = new GuidanceDispatcher();
		}
		return instance;
	}

	private GuidanceDispatcher() {

		listeners = new HashSet<>();
		// The listener set is fixed here. With both flags off it stays empty, so start() reports
		// false and stop() does nothing.
		if (AppConfig2.isWearableConnectiqEnabled()) {
			listeners.add(new WearableControlListener());
		}
		if (AppConfig2.isWearableAndroidEnabled()) {
			listeners.add(new WearableDataSync());
		}
		depth = 0;
		lastResult = false;
	}

	/**
	 * Passes information from TrackRecorder to all listeners.
	 */
	@Override
	public void onTrackUpdate(TrackRecorder session, boolean stateChanged) {

		for (TrackingCallbacks listener : listeners) {
			listener.onTrackUpdate(session, stateChanged);
		}
	}

	/**
	 * Passes information from RouteGuidanceTracker to all listeners.
	 */
	@Override
	public void onGuidanceUpdate(RecordingState state, RouteGuidanceTracker request, RouteStatistics stats,
			boolean segmentChanged, boolean approachingTurn) {

		for (TrackingCallbacks listener : listeners) {
			listener.onGuidanceUpdate(state, request, stats, segmentChanged, approachingTurn);
		}
	}

	/**
	 * Stops the specified service connection when the number of calls equals
	 * the number of starts.
	 */
	@Override
	public void stop(Context context) {

		// With no listeners start() never raises depth, so stop() must not lower it either.
		if (listeners.size() != 0) {
			depth--;

			if (depth == 0) {
				for (TrackingCallbacks listener : listeners) {
					listener.stop(context);
				}
			}
		}
	}

	/**
	 * Starts the specified service connection and waits until all started.
	 */
	@Override
	public void start(final Context context, final ResultCallback<Boolean> callback) {

		// Fails at once without touching depth, because no listener could ever report back.
		if (listeners.size() == 0) {
			if (callback != null) {
				callback.onResult(false);
			}
			return;
		}

		depth++;
		// Listeners start on the first nested start, or again if the previous round failed.
		// Otherwise they are already running and the caller gets true at once.
		if (depth == 1 || !lastResult) {
			// Waits for one result per listener, then reports true only if every listener
			// succeeded.
			final BarrierCallback countingCallback =
					new BarrierCallback(this, listeners.size(),
										new GuidanceCallback(this, callback));
			for (TrackingCallbacks listener : listeners) {
				listener.start(context, countingCallback);
			}
		} else {
			if (callback != null) {
				callback.onResult(true);
			}
		}
	}

}
