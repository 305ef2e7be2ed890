/*
 * Owns a guidance session. It loads the route with RouteLoadTask, records locations with
 * TrackRecorder, and recomputes progress with PositionUpdateTask on each location callback.
 * Results go to at most one RouteMapView, the attached activity, and to a list of
 * GuidanceListeners. Whole routes flow RouteLoadTask to RouteUpdateListener to pushRouteUpdate;
 * positions flow PositionUpdateTask to ServiceRouteListener to updateRoute. A foreground
 * notification follows the guidance and its close action returns a STOP extra to onStartCommand,
 * which ends recording, foreground state and the service through stopGuidance.
 */
package de.mirorix.routeguidance;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.application.AppConfig2;
import de.mirorix.framework.NotificationHelper;
import de.mirorix.framework.PlaybackState;
import de.mirorix.guidance.GuidanceDispatcher;
import de.mirorix.guidance.RouteGuidanceForwarder;
import de.mirorix.tracking.RecordingState;
import de.mirorix.tracking.TrackListener;
import de.mirorix.tracking.TrackRecorder;
import de.mirorix.util.Distance;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

public class RouteGuidanceService extends Service implements TrackListener {

	/**
	 * Latest tracker state, set by RouteUpdateListener when the route loads and by updateRoute on
	 * each position result.
	 */
	RouteGuidanceTracker currentRoute;
	private List<GuidanceListener> routeListeners;
	/**
	 * Created in startGuidance and updated from each tracker state; null until guidance starts.
	 */
	private RouteStatistics guidanceState;

	private RouteLoadTask routeCalculator;
	private TrackRecorder locationTracker;
	private RouteData guidanceInput;

	private final RouteGuidanceBinder binder = new RouteGuidanceBinder(this);
	/**
	 * Makes startGuidance run once, so a second call keeps the existing input and route task.
	 */
	private boolean guidanceStarted;

	/**
	 * The attached activity, or null while it is stopped; every use checks for null.
	 */
	RouteMapView listener;

	/**
	 * A null route only re-sends the statistics. Otherwise the statistics come first. Without a
	 * GPS position the overlays are cleared, a no-signal notification is posted, and nothing else
	 * runs, not even the GuidanceListeners. With a position the map is redrawn if ready, then the
	 * off-route or the turn branch updates view and notification. Last, each GuidanceListener gets
	 * the route and statistics.
	 */
	void updateRoute(final RouteGuidanceTracker route) {
		if (route == null) {
			if (listener != null) {
				listener.showStatistics(guidanceState);
			}
			return;
		}

		currentRoute = route;
		guidanceState.updateProgress(currentRoute);
		if (listener != null) {
			listener.showStatistics(guidanceState);
		}

		if (!currentRoute.hasPosition() && listener != null) {
			listener.clearOverlays();
			showNotification(getString(R.string.Achtung),
					getString(R.string.Kein_GPS_Signal));
			return;
		}

		if (listener != null && listener.isVisible()) {
			listener.addMarker(currentRoute.createPositionMarker());
			listener.addRouteLine(currentRoute.createPositionLine());
			listener.addTrackLine(currentRoute.createTrackLine());
		}

		if (currentRoute.isOffRoute()) {
			if (listener != null) {
				listener.showInfo(currentRoute.getOffRouteDistance());
				showNotification(getString(R.string.Achtung),
						getString(R.string.Nicht_auf_der_Route));
			}
		} else {
			Distance distanceToNext = currentRoute.getNextSegmentDistance();
			TurnDirection currentDirection = currentRoute.getCurrentState();
			String direction = currentDirection.getLabel(this);
			// The title formats the meters to the next turn with Locale.GERMAN and an empty second
			// argument; the current direction's label is the text.
			showNotification(
					String.format(Locale.GERMAN, getString(R.string.In_XX_Metern_XX), distanceToNext.getMeters(), ""),
					direction);

			Distance nextNotice = currentRoute.getNextSegmentLength();
			TurnDirection nextDirection = currentRoute.getNextState();
			if (listener != null) {
				listener.showAlert(distanceToNext);
				listener.showTurnIcon(currentDirection);
				listener.showNotice(nextNotice);
				listener.setTurnDirection(nextDirection);
			}
		}

		for (final GuidanceListener listener : routeListeners) {
			if (listener != null) {
				listener.updateGuidance(currentRoute, guidanceState);
			}
		}
	}

	/**
	 * Each call rebuilds the notification and calls startForeground with id 2405, replacing the
	 * previous one. Tapping reopens the activity with the input and fromNotification set, so
	 * GuidanceServiceConnection does not restart guidance. The close action starts this service
	 * with a STOP extra. guidanceInput must already be set.
	 */
	private void showNotification(String title, String text) {
        String headerText = guidanceInput.getTitle();
        if (headerText == null) {
            headerText = getString(R.string.A_nach_B);
        }
		final Intent intent = new Intent(this, RouteGuidanceActivity.class);
		intent.putExtra("guidanceinput", guidanceInput.toBundle());
		intent.putExtra("headerText", headerText);
        intent.putExtra("fromNotification", true);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		final PendingIntent pending = PendingIntent.getActivity(this, 2406,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		final NotificationCompat.Builder builder = NotificationHelper.createNotificationBuilder(this, R.drawable.ic_notify_navigation)
				.setTicker(getString(R.string.Navigation))
                .setContentTitle(title).setContentText(text)
				.setContentIntent(pending).setWhen(0);

        final Intent stopIntent = new Intent(this, RouteGuidanceService.class);
        stopIntent.putExtra("intent_extra_notification_action", PlaybackState.STOP);
        builder.addAction(R.drawable.ic_material_close_grey, getString(R.string.Beenden),
                PendingIntent.getService(this, 2407, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT));
		startForeground(2405, builder.build());
	}

	/**
	 * The route loads asynchronously; the view's progress dialog stays up until
	 * RouteUpdateListener calls setNavigating(false).
	 */
	private void startGuidance(final Bundle bundle) {
		if (guidanceStarted) {
			return;
		}

		guidanceStarted = true;
		guidanceInput = RouteData.fromBundle(bundle);
		guidanceState = new RouteStatistics(guidanceInput);

		if (listener != null) {
			listener.setNavigating(true);
		}
        routeCalculator = new RouteLoadTask(new RouteUpdateListener(this));
		routeCalculator.execute(guidanceInput);
	}

	/**
	 * Does nothing until input, recorder and a loaded route all exist, so location callbacks that
	 * arrive before the route loads are dropped.
	 */
	private void requestRouteUpdate() {
		if (guidanceInput == null || locationTracker == null
				|| currentRoute == null) {
			return;
		}
        new PositionUpdateTask(currentRoute, new ServiceRouteListener(this)).execute(locationTracker);
	}

	/**
	 * If recording does not start, the view is switched to its no-signal overlay.
	 */
	private void refreshGuidance() {
        if (!locationTracker.startRecording() && listener != null) {
            listener.clearOverlays();
        }
        requestRouteUpdate();
    }

    /**
     * Also runs from onDestroy. After the view and each GuidanceListener are told, the list is
     * cleared, so a later stop reaches none of them.
     */
    public void stopGuidance() {
        locationTracker.stopRecording();
        stopForeground(true);
        if (listener != null) {
			listener.refresh();
		}
		for (final GuidanceListener listener : routeListeners) {
			if (listener != null) {
				listener.stopGuidance();
			}
		}
		routeListeners.clear();

		stopSelf();
	}

	/**
	 * Ignored while the recorder is not STOPPED. refreshGuidance runs before startGuidance, so on
	 * a fresh service its route request finds no input and returns; real updates begin after the
	 * route loads.
	 */
	public void startRouteGuidance(final Bundle bundle) {
		if (isTracking()) {
			return;
		}
		refreshGuidance();
		startGuidance(bundle);
		String headerText = guidanceInput.getTitle();
        if (headerText == null) {
            headerText = getString(R.string.A_nach_B);
        }
        showNotification(headerText, getString(R.string.Navigation));
		for (final GuidanceListener listener : routeListeners) {
			if (listener != null) {
				listener.startGuidance();
			}
		}
	}

	public void setListener(RouteMapView listener) {
		this.listener = listener;
	}

	@Override
	public void onElapsedSeconds(final int seconds) {
	}

	@Override
	public void onLocationUpdate(final Location location) {
		requestRouteUpdate();
	}

	@Override
	public void onPointRecorded(final Vector<Location> vector, final Location location) {
		requestRouteUpdate();
	}

	@Override
	public IBinder onBind(final Intent intent) {
		return binder;
	}

	@Override
	public void onStateChanged(final RecordingState state) {
	}

	@Override
	public void onCreate() {
		super.onCreate();
		locationTracker = new TrackRecorder();
		locationTracker.addListener(this);
		routeListeners = new ArrayList<>();

		final boolean isVoiceGuidanceEnabled = AppConfig2.isSpeechSynthesizerEnabled();
		if (isVoiceGuidanceEnabled) {
			routeListeners.add(new GuidanceController(this));
		}

	    GuidanceDispatcher guidance = GuidanceDispatcher.getInstance();
	    guidance.start(this, null);
	    routeListeners.add(new RouteGuidanceForwarder(guidance));
	}

	@Override
	public void onDestroy() {
		stopGuidance();
	    GuidanceDispatcher.getInstance().stop(this);
		super.onDestroy();
	}

    /**
     * Only the STOP action from the notification is handled; START_NOT_STICKY means the system
     * does not restart the service after killing it.
     */
    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
	    if (intent.hasExtra("intent_extra_notification_action")) {
			PlaybackState action = (PlaybackState) intent
	                .getSerializableExtra("intent_extra_notification_action");
	        switch (action) {
            case STOP:
                stopGuidance();
                break;

            default:
                break;
	        }
	    }
        return START_NOT_STICKY;
	}

	/**
	 * Any recorder state other than STOPPED counts as tracking.
	 */
	public boolean isTracking() {
        return locationTracker.getState() != RecordingState.STOPPED;
	}

	/**
	 * True only while RouteLoadTask is running; false before startGuidance and after loading
	 * finishes.
	 */
	public boolean isRouteCalculating() {
        return routeCalculator != null
                && routeCalculator.getStatus() == AsyncTask.Status.RUNNING;
	}

	public boolean hasRoute() {
		return guidanceInput != null && guidanceInput.hasTourId();
	}

	public String getRouteId() {
		return guidanceInput != null ? guidanceInput.getTourId() : null;
	}

	/**
	 * Requests a fresh position, then redraws the whole route for an attached view: overlays
	 * cleared when there is no position, and route, crossings, lines and marker drawn when the map
	 * is ready. Padding is always recomputed through clearMap. Needs a loaded route and a view.
	 */
	public void pushRouteUpdate() {
	    requestRouteUpdate();
	    if (currentRoute != null && listener != null) {
	        if (!currentRoute.hasPosition()) {
	            listener.clearOverlays();
	        }
	        if (listener.isVisible()) {
				listener.addPolyline(currentRoute.createRoutePolyline());
	            listener.addMarkers(currentRoute.getCrossingMarkers());
	            listener.addTrackLine(currentRoute.createTrackLine());
	            listener.addMarker(currentRoute.createPositionMarker());
			    listener.addRouteLine(currentRoute.createPositionLine());
	        }
			listener.clearMap();
	    }
	}
}
