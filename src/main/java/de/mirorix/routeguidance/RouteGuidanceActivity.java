/*
 * Shows live route guidance over a basemap fragment while RouteGuidanceService does the tracking.
 * onStart starts and binds the service, and GuidanceServiceConnection registers this activity as
 * the service's RouteMapView. The service then drives the screen through the RouteMapView
 * callbacks: position marker, route and track polylines, turn icons, distances and summary
 * statistics. Map access goes through getMap, which yields null until the fragment's map is ready,
 * so padding and some drawing are deferred with AsyncRunner.runWhenReady and a condition object.
 * onStop detaches and unbinds but leaves the service running. Dialogs 101 to 103 cover speech
 * data, leaving the screen, and replacing a running navigation.
 */
package de.mirorix.routeguidance;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drasator.common.AsyncRunner;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.application.AppConfig2;
import de.mirorix.application.Services;
import de.mirorix.fragments.BaseMapFragment;
import de.mirorix.fragments.TrackingListener;
import de.mirorix.fragments.TrackingMode;
import de.mirorix.framework.DialogAction;
import de.mirorix.maps.MapController;
import de.mirorix.ui.SingleFragmentActivity;
import de.mirorix.util.Distance;
import de.mirorix.util.DebugLog;
import de.mirorix.util.LayoutUtils;

import java.util.ArrayList;
import java.util.List;

public class RouteGuidanceActivity extends SingleFragmentActivity implements
		TrackingListener, RouteMapView {

    /**
     * Package-visible so the runnables and conditions in this package can reach them; all are
     * looked up in onCreate and are null before that.
     */
    ImageView directionImage;
    TextView metersToNextTurn;
    TextView unitOfMetersToNextTurn;
    /**
     * Single marker for the current position, reused by addMarker; onStop removes it so the next
     * bind creates it afresh.
     */
    Marker positionMarker;
    LinearLayout nextDirectionLayout;
    ImageView nextDirectionImage;
    TextView metersToTurnAfterNext;
    private TextView summaryDistance;
    private TextView summaryDistanceDescription;
    private TextView summaryDuration;
    private TextView summaryDurationDescription;
    /**
     * Created once in onCreate and reused for every bind in onStart and unbind in onStop.
     */
    private GuidanceServiceConnection serviceConnection;

	private ProgressDialog progressDialog;
	/**
	 * Crossing markers added by addMarkers; the list itself is created in onCreate and only
	 * emptied, never replaced.
	 */
	private List<Marker> markers;
	/**
	 * routePolyline is the whole route, redrawn on each addPolyline. The past and remaining lines
	 * are updated in place and removed in onStop, while the whole route and crossing markers are
	 * removed only in onDestroy.
	 */
	private Polyline routePolyline;
	private Polyline pastRoutePolyline;
	private Polyline remainingRoutePolyline;
    /**
     * Selected summary variant; set to ALL in onCreate, then saved and restored under the key
     * summarymode.
     */
    SummaryMode summaryMode;
    /**
     * Set by GuidanceServiceConnection on connect and cleared on disconnect, so it is null
     * whenever the activity is unbound.
     */
    RouteGuidanceService service;
    /**
     * Last statistics pushed by the service, kept so onRestoreInstanceState can re-render them
     * with the restored mode.
     */
    RouteStatistics routeSummary;

	/**
	 * Chooses between padding by the panel height and a fixed 25 dp. The panel counts only if it
	 * is visible and shows the after-next distance or the after-next icon. Its height is read
	 * after layout, because a view that has just been shown can still report height 0. Example:
	 * panel visible, distance gone, icon visible gives padding of panel height plus 25 dp; panel
	 * gone gives 25 dp.
	 */
	final void updateMapPadding() {
		// isVisible is the map-ready check, so this early return keeps getMap from yielding null
		// below.
		if (nextDirectionLayout == null || !isVisible()) {
			return;
		}
		boolean showPadding = false;
		if (nextDirectionLayout.getVisibility() != View.GONE
				&& (metersToTurnAfterNext.getVisibility() != View.GONE || nextDirectionImage
                        .getVisibility() != View.GONE)) {
			showPadding = true;
		}

		if (showPadding) {
			AsyncRunner.runWhenReady(new NextDirectionLaidOutCondition(this),
					new MapPaddingRunnable(this));
		} else {
			getMap().setVerticalPadding(LayoutUtils.dpToPxRounded(this, 25));
		}
	}

	/**
	 * Only relabels the two description fields; the values come from showStatistics. summaryMode
	 * must be set first, since switching on a null enum throws.
	 */
	final void updateSummaryLabels() {
        switch (summaryMode) {
        case ALL:
            summaryDistanceDescription.setText(R.string.Streckenlaenge);
            summaryDurationDescription.setText(R.string.Gesamtdauer);
            break;
        case PAST:
            summaryDistanceDescription.setText(R.string.Zurueckgelegt);
            summaryDurationDescription.setText(R.string.Zeit);
            break;
        case REMAINING:
            summaryDistanceDescription.setText(R.string.Verbleibend);
            summaryDurationDescription.setText(R.string.Zeit);
            break;
        }
	}

	/**
	 * Null options remove the position marker. Otherwise the existing marker takes the new
	 * position, icon and rotation, or is created on first use. The camera then follows it in
	 * ROUTE_GUIDANCE tracking mode and its info window is shown.
	 */
	@Override
	public void addMarker(MarkerOptions marker) {
		if (marker != null) {
			if (positionMarker != null) {
				positionMarker.setPosition(marker.getPosition());
				positionMarker.setIcon(marker.getIcon());
				positionMarker.setRotation(marker.getRotation());
			} else {
				positionMarker = getMap().addMarker(marker);
			}
			getMap().animateToLatLngTracked(
					positionMarker.getPosition(),
					TrackingMode.ROUTE_GUIDANCE);
			positionMarker.showInfoWindow();
		} else {
            removePositionMarker();
		}
	}

	/**
	 * Keeps one remaining-route polyline: later calls replace only its points, so other options
	 * passed later are not applied; null removes the line.
	 */
	@Override
	public void addTrackLine(PolylineOptions line) {
		if (line != null) {
			if (remainingRoutePolyline != null) {
			    remainingRoutePolyline.setPoints(line.getPoints());
			} else {
                removeRemainingRoutePolyline();
			    remainingRoutePolyline = getMap().addPolyline(line);
			}
		} else {
            removeRemainingRoutePolyline();
		}
	}

	/**
	 * Same pattern as addTrackLine, for the past-route polyline.
	 */
	@Override
	public void addRouteLine(PolylineOptions line) {
		if (line != null) {
			if (pastRoutePolyline != null) {
				pastRoutePolyline.setPoints(line.getPoints());
			} else {
                removePastRoutePolyline();
			    pastRoutePolyline = getMap().addPolyline(line);
			}
		} else {
            removePastRoutePolyline();
		}
	}

	/**
	 * Unlike the two methods above, the whole-route line is removed and added anew on each call,
	 * so it takes the new options every time.
	 */
	@Override
	public void addPolyline(PolylineOptions line) {
		removeRoutePolyline();
		routePolyline = getMap().addPolyline(line);
	}

	private void removeRoutePolyline() {
		if (routePolyline != null) {
			routePolyline.remove();
			routePolyline = null;
		}
	}

    private void removePastRoutePolyline() {
        if (pastRoutePolyline != null) {
            pastRoutePolyline.remove();
            pastRoutePolyline = null;
        }
    }

    private void removePositionMarker() {
        if (positionMarker != null) {
            positionMarker.remove();
            positionMarker = null;
        }
    }

    private void removeRemainingRoutePolyline() {
        if (remainingRoutePolyline != null) {
            remainingRoutePolyline.remove();
            remainingRoutePolyline = null;
        }
    }

	/**
	 * Takes each crossing marker off the map and empties the list; does nothing if the list was
	 * never created.
	 */
	private void removeMarkers() {
		if (markers != null) {
			for (Marker marker : markers) {
				marker.remove();
			}
			markers.clear();
		}
	}

	private void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Ignores calls made before the views exist or made without a direction.
	 */
	@Override
	public void showTurnIcon(TurnDirection direction) {
		if (directionImage == null || direction == null) {
			return;
		}
		directionImage.setImageResource(direction.getIconRes());
	}

	/**
	 * Deferred until directionImage is assigned, because the runnable writes to it and to the
	 * other panel views.
	 */
	@Override
	public void showInfo(Distance distance) {
		// off route alert
        AsyncRunner.runWhenReady(new ActivityImageReadyCondition(this),
                new OffRouteWarningRunnable(this, distance));
	}

	/**
	 * Splits the distance into value and unit text. It also makes metersToNextTurn visible again
	 * after the off-route warning hid it.
	 */
	@Override
	public void showAlert(Distance alert) {
		if (metersToNextTurn != null && alert != null) {
			metersToNextTurn.setVisibility(View.VISIBLE);
			metersToNextTurn.setText(alert.getValue());
            unitOfMetersToNextTurn.setText(alert.getUnit());
			updateMapPadding();
		}
	}

	/**
	 * A null distance hides the whole next-direction panel, which makes updateMapPadding fall back
	 * to the fixed 25 dp.
	 */
	@Override
	public void showNotice(Distance after) {
		if (metersToTurnAfterNext != null) {
			if (after != null) {
				nextDirectionLayout.setVisibility(View.VISIBLE);
				metersToTurnAfterNext.setText(after.getFormatted());
			} else {
				nextDirectionLayout.setVisibility(View.GONE);
			}
			updateMapPadding();
		}
	}

	/**
	 * Makes visible again the after-next icon that the off-route warning hides.
	 */
	@Override
	public void setTurnDirection(TurnDirection direction) {
		if (nextDirectionImage != null && direction != null) {
			nextDirectionImage.setVisibility(View.VISIBLE);
			nextDirectionImage.setImageResource(direction
                    .getIconRes());
			updateMapPadding();
		}
	}

	/**
	 * The statistics are stored even while summaryMode is null so they can be shown later; summary
	 * must be non-null whenever a mode is set.
	 */
	@Override
	public void showStatistics(RouteStatistics summary) {
		routeSummary = summary;
		if (summaryMode != null) {
			summaryDistance.setText(summary.formatDistance(summaryMode));
			summaryDuration.setText(summary.formatTime(summaryMode));
		}
	}

	/**
	 * A null list keeps the current markers; otherwise all old crossing markers are removed before
	 * the new ones are added.
	 */
	@Override
	public void addMarkers(ArrayList<MarkerOptions> mos) {
		if (mos != null) {
			removeMarkers();
			for (MarkerOptions mo : mos) {
				markers.add(getMap().addMarker(mo));
			}
		}
	}

	@Override
	public void clearRoute() {
	}

	/**
	 * Only recomputes the padding; the service calls it at the end of pushRouteUpdate.
	 */
	@Override
	public void clearMap() {
	    updateMapPadding();
    }

	/**
	 * Hands NoGpsSignalRunnable to AsyncRunner.runWhenReady with RouteAvailableCondition; the
	 * service calls this when the route has no position or recording did not start.
	 */
	@Override
	public void clearOverlays() {
	    AsyncRunner.runWhenReady(new RouteAvailableCondition(this),
	            new NoGpsSignalRunnable(this));
	}

	/**
	 * The dialog is built once and reused while guidance calculates; cancelling it goes through
	 * FinishOnCancelListener. false dismisses and drops it, so the next true builds a new one.
	 */
	@Override
	public void setNavigating(boolean active) {
		if (active) {
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(this);
				progressDialog.setMessage(getString(R.string._Ihre_Route_wir_berechnet___));
				progressDialog
						.setOnCancelListener(new FinishOnCancelListener(this));
			}
			if (!progressDialog.isShowing()) {
				progressDialog.show();
			}
		} else {
			dismissProgressDialog();
		}
	}

	/**
	 * Means the map is ready, not that the screen is in front; the service checks it before
	 * drawing.
	 */
	@Override
	public boolean isVisible() {
	    return getMap() != null;
	}

	/**
	 * The service calls refresh from stopGuidance, so ending guidance closes this screen.
	 */
	@Override
	public void refresh() {
		finish();
	}

	/**
	 * Enabling hides the action bar. Disabling first resets an active rotation and shows the
	 * action bar only when no rotation was active.
	 */
	@Override
	public void setRotationEnabled(boolean enabled) {
		if (enabled) {
			hideActionBar();
		} else if (getBaseMapFragment().isRotationActive()) {
			getBaseMapFragment().resetRotation();
		} else {
			showActionBar();
		}
	}

	@Override
	public void setTrackingEnabled(boolean enabled) {
		if (enabled) {
			hideActionBar();
		} else {
			showActionBar();
		}
	}

	/**
	 * 2405 is the request code of the speech data check started in onCreate; any result other than
	 * 1 offers dialog 101.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 2405) {
			if (resultCode != 1) {
				DebugLog.debug(getClass(),
						"TTS: check voice data fail, resultCode = "
								+ resultCode);
				showDialogWithButtons(101, 0,
						R.string.Fuer_die_Sprachausgabe_werden_zusaetzliche_Sprachdaten_, R.string.Ja,
						R.string.Nein, true);
			} else {
				DebugLog.debug(getClass(), "TTS: check voice data pass");
			}
		}
	}

	/**
	 * Back never closes the screen directly; dialog 102 decides.
	 */
	@Override
	public void onBackPressed() {
        showDialogWithButtons(102, 0, R.string.Soll_die_Navigation_beendet_oder_im_Hintergrund_,
                R.string.Fortsetzen, R.string.Beenden, true);
	}

	/**
	 * Looks up the views and adds the basemap fragment only on first creation, since a recreated
	 * activity gets the restored fragment under the tag basemap. It also sets the summary mode and
	 * title, runs the speech data check, and creates the connection used in onStart.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentLayout(R.layout.route_guidance_activity);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		markers = new ArrayList<>();
		directionImage = (ImageView) findViewById(R.id.directionImage);
		metersToNextTurn = (TextView) findViewById(R.id.metersToNextTurn);
        unitOfMetersToNextTurn = (TextView) findViewById(R.id.unitOfMetersToNextTurn);
		nextDirectionLayout = (LinearLayout) findViewById(R.id.nextDirectionLayout);
		nextDirectionImage = (ImageView) findViewById(R.id.nextDirectionImage);
		metersToTurnAfterNext = (TextView) findViewById(R.id.metersToTurnAfterNext);
        LinearLayout summary = (LinearLayout) findViewById(R.id.routeguidance_summary_layout);
        summaryDistance = (TextView) findViewById(R.id.routeguidance_summary_distance);
        summaryDistanceDescription = (TextView) findViewById(R.id.routeguidance_summary_distance_description);
        summaryDuration = (TextView) findViewById(R.id.routeguidance_summary_duration);
        summaryDurationDescription = (TextView) findViewById(R.id.routeguidance_summary_duration_description);

		// The fragment arguments come from the route data in the guidanceinput extra, namely the
		// offline flag and layer info, plus ROUTE_GUIDANCE tracking mode and hide flags.
		if (savedInstanceState == null) {
            Intent intent = getIntent();
            RouteData data = RouteData.fromBundle(intent.getBundleExtra("guidanceinput"));
            Bundle args = new Bundle();
            args.putBoolean("hide_position", true);
            args.putBoolean("offline_mode", data.isOffline());
            args.putString("tracking_mode", TrackingMode.ROUTE_GUIDANCE.name());
            args.putBoolean("hide_content_panel", true);
            args.putBoolean("hide_my_map_panel", true);
            args.putParcelable("ooi_layer_info", data.getLayerInfo());
            BaseMapFragment baseMap = new BaseMapFragment();
            baseMap.setArguments(args);
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.baseMapFragmentContainer, baseMap, "basemap")
                    .commit();
		}

        // Reset to ALL on every create; onRestoreInstanceState runs later and overwrites it with
        // the saved mode.
        summaryMode = SummaryMode.ALL;
        updateSummaryLabels();
        summary.setOnClickListener(new ModeToggleListener(this));

		String headerText = getIntent().getStringExtra("headerText");
		if (headerText == null) {
			headerText = getString(R.string.A_nach_B);
		}
		setToolbarTitle(headerText);
        // With speech output on there are three outcomes. If data can be both checked and
        // installed, the check starts under request code 2405. If it can only be installed, dialog
        // 101 is offered at once. Otherwise a toast is shown.
        if (AppConfig2.isSpeechSynthesizerEnabled() && Services.getRouteGuidancePreferences().isTtsEnabled()) {
            boolean canCheck = SpeechAnnouncer.canCheckTtsData(this);
            boolean canInstall = SpeechAnnouncer.canInstallTtsData(this);
            if (canCheck && canInstall) {
                startActivityForResult(SpeechAnnouncer.checkTtsDataIntent(),
                        2405);
            }
            else if (canInstall) {
                showDialogWithButtons(101, 0, R.string.Fuer_die_Sprachausgabe_werden_zusaetzliche_Sprachdaten_,
                        R.string.Ja, R.string.Nein, true);
            }
            else {
                Toast.makeText(this, R.string.Dieses_Geraet_unterstuetzt_keine_Sprachausgabe,
                        Toast.LENGTH_LONG).show();
            }
        }
        serviceConnection = new GuidanceServiceConnection(this);
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.stop_menu, menu);
		return true;
	}

	/**
	 * Only the whole-route line and crossing markers are removed here; the position marker and
	 * partial lines were already removed in onStop.
	 */
	@Override
	protected void onDestroy() {
		removeRoutePolyline();
		removeMarkers();
		dismissProgressDialog();
		DebugLog.error(getClass(),
				"onDestroy() removed polyline and circles");
		super.onDestroy();
	}

	/**
	 * 101 positive starts this activity's intent with the speech data install intent on top, then
	 * finishes. 102 positive only finishes, leaving the service running. 102 negative stops
	 * guidance through the service, whose stopGuidance calls refresh and so finish, or finishes
	 * directly when unbound. 103 negative finishes. 103 positive detaches and stops the running
	 * guidance, then recreates so the next bind can start guidance from this intent.
	 */
	@Override
	public boolean onDialogAction(int requestCode, DialogAction action,
	        Intent data) {
        boolean isProcessed = true;
		switch (requestCode) {
		case 101:
			if (action == DialogAction.POSITIVE) {
				Intent intent = new Intent(this, RouteGuidanceActivity.class);
				intent.putExtras(getIntent());
				startActivities(new Intent[] { getIntent(), SpeechAnnouncer.installTtsDataIntent() });
				finish();
			}
			break;
        case 102:
            if (action == DialogAction.POSITIVE) {
                finish();
            }
            else if (service != null) {
                service.stopGuidance();
            }
            else {
                finish();
            }
            break;
        case 103:
            if (action == DialogAction.NEGATIVE) {
                finish();
            }
            else {
                if (service != null) {
                    service.setListener(null);
                    service.stopGuidance();
                }
                recreate();
            }
            break;
        default:
            isProcessed = super.onDialogAction(requestCode, action, data);
		}
        return isProcessed;
	}

	/**
	 * Home shows the same dialog as back, while the stop item stops the service and finishes
	 * without asking.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        boolean isProcessed = true;
        if (isHomeItem(item)) {
            showDialogWithButtons(102, 0, R.string.Soll_die_Navigation_beendet_oder_im_Hintergrund_,
                    R.string.Fortsetzen, R.string.Beenden, true);
        }
        else if (item.getItemId() == R.id.stop_menu_item) {
            Intent intent = new Intent(this, RouteGuidanceService.class);
            stopService(intent);
            finish();
        }
        else {
            isProcessed = super.onOptionsItemSelected(item);
        }
        return isProcessed;
	}

	/**
	 * Restores the mode and relabels; values are redrawn only if routeSummary is already set on
	 * this instance.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		summaryMode = SummaryMode.valueOf(savedInstanceState.getString("summarymode"));
        updateSummaryLabels();
        if (routeSummary != null) {
        	showStatistics(routeSummary);
        }
	}

	/**
	 * Each resume queues MapReadyRunnable until MapReadyCondition holds.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		runWhenMapReady();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("summarymode", summaryMode.name());
		super.onSaveInstanceState(outState);
	}


	/**
	 * Started as well as bound, so the service survives the unbind in onStop. The intent carries
	 * this activity's extras, including guidanceinput.
	 */
	@Override
	public void onStart() {
		super.onStart();
		Intent intent = new Intent(this, RouteGuidanceService.class);
		intent.putExtras(getIntent());
		startService(intent);

		bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * The listener is detached before unbinding so the service stops calling into a hidden screen.
	 * The dropped marker and partial lines are drawn again by pushRouteUpdate after the next
	 * connect.
	 */
	@Override
	protected void onStop() {
	    // stop updating the UI and keep service running
		if (service != null) {
		    service.setListener(null);
		}
		unbindService(serviceConnection);

		removePastRoutePolyline();
		removePositionMarker();
		removeRemainingRoutePolyline();
		super.onStop();
	}

	/**
	 * Null until the basemap fragment is attached and its controller reports the map ready;
	 * isVisible is exactly this check.
	 */
	final MapController getMap() {
		return getBaseMapFragment() != null
                && getBaseMapFragment().getMapController().isMapReady()
				? getBaseMapFragment().getMapController() : null;
	}

    private BaseMapFragment getBaseMapFragment() {
        return (BaseMapFragment) getSupportFragmentManager().findFragmentByTag("basemap");
    }

    private void runWhenMapReady() {
        AsyncRunner.runWhenReady(new MapReadyCondition(this),
                new MapReadyRunnable(this));
    }
}
