/*
 * Turns guidance start, update and stop events into onGuidanceUpdate calls on one
 * TrackingCallbacks listener. Each update carries two flags: whether the segment differs from the
 * last update's, and whether an off-route or near-turn event is new. Until startGuidance runs,
 * trackingState is null in these reports. stopGuidance sends a final report with the last request
 * and statistics, then clears the segment memory.
 */
package de.mirorix.guidance;

import de.mirorix.routeguidance.GuidanceListener;
import de.mirorix.routeguidance.RouteGuidanceTracker;
import de.mirorix.routeguidance.RouteSegment;
import de.mirorix.routeguidance.RouteStatistics;
import de.mirorix.tracking.RecordingState;

public class RouteGuidanceForwarder implements GuidanceListener {

	private RouteGuidanceTracker request;

	private RouteStatistics stateInfo;

	private RecordingState trackingState;

	private TrackingCallbacks listener;

	private RouteSegment lastRoute;

	private RouteSegment previousRoute;

	/**
	 * @param listener Where state changes are reported.
	 */
	public RouteGuidanceForwarder(TrackingCallbacks listener) {
		this.listener = listener;
	}

	@Override
	public void startGuidance() {
		trackingState = RecordingState.STARTED;
	}

	@Override
	/**
	 * Handles route state changes.
	 */
	public void updateGuidance(RouteGuidanceTracker request,
			RouteStatistics stateInfo) {

		this.request = request;

		// Detect segment change
		boolean segmentChanged = false;
		if (lastRoute == null || !lastRoute.equals(request.getSegment())) {
			segmentChanged = true;
		}
		lastRoute = request.getSegment();

		// Detect new event to be approached
		boolean approachingEvent = false;
		// previousRoute remembers the segment an event was last flagged for, so an event on
		// segment S is flagged only once. Later updates on S report false until the segment
		// changes.
		if ((request.isOffRoute() || request.isNearTurn())
				&& (previousRoute == null || !previousRoute.equals(lastRoute))) {
			approachingEvent = true;
		}
		if (approachingEvent) {
			previousRoute = lastRoute;
		}
		this.stateInfo = stateInfo;

		// Broadcast status
		listener.onGuidanceUpdate(trackingState, request, this.stateInfo,
				segmentChanged, approachingEvent);
	}

	@Override
	public void stopGuidance() {
		trackingState = RecordingState.STOPPED;

		// Broadcast final status
		listener.onGuidanceUpdate(trackingState, request, stateInfo, false,
				false);
		previousRoute = null;
		lastRoute = null;
	}

}
