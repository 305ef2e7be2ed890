/*
 * Map screen for recording a GPS track. The host activity must implement RecordingControl, which
 * onAttach enforces. The start, pause, resume, stop and two add buttons forward clicks to the host
 * through small listener classes, and the host's state comes back through onTrackingStateChanged,
 * which decides which buttons show. Track data arrives through GpxTrackListener: onTrackLoaded
 * redraws a whole track through TrackLoadTask, and onTrackPointAdded extends the live polyline and
 * redraws direction arrows. onCreate must create polylineManager before the view callbacks and
 * onResume use it.
 */
package de.mirorix.fragments;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.model.Polyline;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.maps.MapOverlayManager;
import de.mirorix.markers.ArrowPathOverlay;
import de.mirorix.markers.MarkerManager;
import de.mirorix.objects.GPXTrack;
import de.mirorix.tracking.RecordingControl;
import de.mirorix.tracking.RecordingState;
import de.mirorix.util.DebugLog;
import de.mirorix.views.MapButton;

import java.util.Vector;

public class TrackingMapFragment extends BaseMapFragment implements GpxTrackListener {
	/**
	 * Track length at the last arrow redraw; arrows are redrawn after each further 500 length
	 * units.
	 */
	double lastTrackLength;
	/**
	 * At most one load runs at a time, because onTrackLoaded ignores new tracks while this one is
	 * running.
	 */
	private TrackLoadTask trackLoader;
	MapOverlayManager polylineManager;

	ProgressBar progressBar;

	/**
	 * Null before onAttach and after onDetach; every click listener checks it before calling.
	 */
	RecordingControl trackingActivity;
	/**
	 * Package-visible so that BottomMarginRunnable can measure the button layer that holds it.
	 */
	MapButton startButton;
	private MapButton pauseButton;
	private MapButton resumeButton;
	private MapButton stopButton;
	private ImageView addWaypointButton;
	private ImageView addImageButton;

	/**
	 * The layer holding the map's bottom controls (logo, scale and coordinates).
	 */
	View getControlsLayer() {
		return (View) getMapLogoView().getParent();
	}

	/**
	 * Posted so the margin is set from the view's message queue rather than inside onResume; the
	 * runnable's tag check limits it to one change.
	 */
	private void adjustBottomMargin() {
		getControlsLayer().post(new BottomMarginRunnable(this));
	}

	@Override
	public void onTrackLoaded(GPXTrack track) {
		// Starts a load only on a ready map and when no loader is running or the last one was
		// cancelled; otherwise the track is not drawn.
		if (getMapController().isMapReady() && track != null
				&& (trackLoader == null || trackLoader.getStatus() != AsyncTask.Status.RUNNING || trackLoader.isCancelled())) {
			// The old lines go first so the loaded track is not drawn over them.
			polylineManager.clear();
			DebugLog.error(getClass(), "onNewTrackData()");
			this.trackLoader = new TrackLoadTask(this);
			this.trackLoader.loadTrack(track);
		}
	}

	public void onTrackPointAdded(GPXTrack subtrack, Vector<Location> locations, Location loc) {
		// The first recorded point enables the two add buttons.
		if (locations.size() == 1) {
			addImageButton.setEnabled(true);
			addWaypointButton.setEnabled(true);
		}
		// appendPoint returns the polyline now being extended, or null, in which case no arrows
		// are drawn.
		Polyline activePolyline = polylineManager.appendPoint(loc);
		if (activePolyline != null && subtrack != null) {
			double trackLength = subtrack.getLength();
			// Throttles arrow redraws by length, e.g. with a last length of 0 a length of 520
			// redraws and stores 520, so the next redraw needs 1020.
			if (trackLength - lastTrackLength >= 500) {
				lastTrackLength = trackLength;
				MarkerManager manager = getMarkerManager();
				// Passes the subtrack id with the active line's colour and points, so the arrows
				// follow the recorded path of that subtrack.
				manager.addOverlayOrRedraw(new ArrowPathOverlay(subtrack.getId(), activePolyline.getColor(), activePolyline.getPoints()), true);
				manager.startClustering(false);
			}
		}
	}

	public void onTrackingStateChanged(RecordingState state) {
		// The add buttons are enabled only while the host reports that it is recording.
		boolean isTracking = trackingActivity != null && trackingActivity.isRecording();
		switch (state) {
		case STOPPED:
			startButton.setVisibility(View.VISIBLE);
			pauseButton.setVisibility(View.GONE);
			resumeButton.setVisibility(View.GONE);
			stopButton.setVisibility(View.GONE);
			addImageButton.setVisibility(View.GONE);
			addWaypointButton.setVisibility(View.GONE);
			break;
		case STARTED:
			startButton.setVisibility(View.GONE);
			pauseButton.setVisibility(View.VISIBLE);
			resumeButton.setVisibility(View.GONE);
			stopButton.setVisibility(View.VISIBLE);
			addImageButton.setVisibility(View.VISIBLE);
			addWaypointButton.setVisibility(View.VISIBLE);
			addImageButton.setEnabled(isTracking);
			addWaypointButton.setEnabled(isTracking);
			break;
		// PAUSED keeps the add buttons' visibility as it was and only updates their enabled state.
		case PAUSED:
			startButton.setVisibility(View.GONE);
			pauseButton.setVisibility(View.GONE);
			resumeButton.setVisibility(View.VISIBLE);
			stopButton.setVisibility(View.VISIBLE);
			addImageButton.setEnabled(isTracking);
			addWaypointButton.setEnabled(isTracking);
			break;
		// Any other state changes nothing.
		default:
			break;
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		try {
			// A host without RecordingControl fails at attach time, not later on a click.
			trackingActivity = (RecordingControl) context;
		} catch (ClassCastException e) {
			throw new ClassCastException(context.toString() + " must implement ITrackingActivity");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		polylineManager = new MapOverlayManager();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = super.onCreateView(inflater, container, savedInstanceState);

		DebugLog.error(getClass(), "OnCreateView TrackingMapFragment");
		this.progressBar = (ProgressBar) rootView.findViewById(R.id.progressBarMap);

		// Inflated without attaching and then added last to the root, so the recording buttons sit
		// above the map; the root view must be a RelativeLayout.
		RelativeLayout buttonLayout = (RelativeLayout) inflater.inflate(R.layout.mapfragment_container_trackrecording_button_layer, container, false);
		// The add buttons come from the root view and start disabled until a first point or a
		// state change enables them.
		this.addImageButton = (ImageView) rootView.findViewById(R.id.btnAddImage);
		this.addImageButton.setVisibility(View.VISIBLE);
		this.addImageButton.setEnabled(false);
		this.addImageButton.setOnClickListener(new AddImageClickListener(this));

		this.addWaypointButton = (ImageView) rootView.findViewById(R.id.btnAddWaypoint);
		this.addWaypointButton.setVisibility(View.VISIBLE);
		this.addWaypointButton.setEnabled(false);
		this.addWaypointButton.setOnClickListener(new AddWaypointClickListener(this));

		startButton = (MapButton) buttonLayout.findViewById(R.id.btnTrackRecordStart);
		startButton.setOnClickListener(new TrackStartClickListener(this));
		pauseButton = (MapButton) buttonLayout.findViewById(R.id.btnTrackRecordPause);
		pauseButton.setOnClickListener(new TrackPauseClickListener(this));
		resumeButton = (MapButton) buttonLayout.findViewById(R.id.btnTrackRecordResume);
		resumeButton.setOnClickListener(new TrackResumeClickListener(this));
		stopButton = (MapButton) buttonLayout.findViewById(R.id.btnTrackRecordStop);
		stopButton.setOnClickListener(new TrackStopClickListener(this));
		// Syncs the buttons with the host's current state before the layer is shown.
		if (this.trackingActivity != null)
			this.onTrackingStateChanged(trackingActivity.getState());
		((RelativeLayout) rootView).addView(buttonLayout);

		return rootView;
	}

	@Override
	public void onDestroyView() {

		// clean waitingtasks and results
		if (this.trackLoader != null)
			this.trackLoader.cancel(false);

		// cancel(false) does not interrupt a running load; the lines are then cleared before the
		// map view is torn down.
		polylineManager.clear();
		DebugLog.error(getClass(), "onDestroyView() removed markers");
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		// Cleared so that listeners stop calling a detached host.
		this.trackingActivity = null;
		super.onDetach();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Nothing here runs before the map is ready.
		if (getMapController().isMapReady()) {
			adjustBottomMargin();
			// When no track is drawn, the buttons are resynced to the host's state.
			if (!polylineManager.hasMarkers()) {
				this.onTrackingStateChanged(trackingActivity.getState());
			}
			DebugLog.error(getClass(), "onResume()");
		}
	}
}
