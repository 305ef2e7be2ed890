/*
 * Hosts one of three map fragments, chosen in onCreate from intent flags: a tour map in routing
 * mode, a location picker in selection mode, or an offline-save map otherwise. Intent extras are
 * copied into an argument bundle for the chosen fragment. As a tracking, routing and route-plan
 * listener, it passes events on to the fragments. It looks them up on each call, the main marker
 * map by tag and the tour map by class, and does nothing when the fragment is absent. Route
 * recalculation and waypoint removal first ask for confirmation through dialogs with codes 5 and
 * 6, which onDialogAction answers.
 */
package de.mirorix.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.google.android.gms.maps.model.PolylineOptions;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.application.AppConfig2;
import de.mirorix.ui.SingleFragmentActivity;
import de.mirorix.bundles.MapLocation;
import de.mirorix.bundles.Tour;
import de.mirorix.fragments.MapMarkerListener;
import de.mirorix.fragments.MarkerLocationFragment;
import de.mirorix.fragments.MarkerMenuFragment;
import de.mirorix.fragments.OfflineSaveFragment;
import de.mirorix.fragments.RoutingListener;
import de.mirorix.fragments.TourMapFragment;
import de.mirorix.fragments.TrackingListener;
import de.mirorix.framework.DialogAction;
import de.mirorix.maps.MapController;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.markers.ArrowPathOverlay;
import de.mirorix.routing.RoutePlan;
import de.mirorix.routing.RoutePlanListener;
import de.mirorix.routing.RouteStatistics;
import de.mirorix.util.FullscreenAdManager;
import de.mirorix.util.OrientationUtils;
import de.mirorix.views.ManualHelpDialogs;

public class GMapActivity extends SingleFragmentActivity implements TrackingListener, RoutingListener, RoutePlanListener
{
	/**
	 * the main map fragment, or null if there is none
	 */
	private MarkerMenuFragment getMainMapFragment()
	{
		// Finds the fragment by its class name used as a tag, so only a MarkerMenuFragment added
		// under that tag is found; returns null when none is.
		return (MarkerMenuFragment) getSupportFragmentManager().findFragmentByTag(MarkerMenuFragment.class.getName());
	}

	private TourMapFragment getMapFragment()
	{
		// Unlike the main map, the tour map is found by its class; the result can be null, and the
		// callers in this class check for that.
		return findFragmentByClass(TourMapFragment.class);
	}

	@Override
	public void onTourSelected(final Tour tour)
	{
		final MarkerMenuFragment mainMap = getMainMapFragment();
		if (mainMap != null)
		{
			// Without a route the tour's arrow overlay is dropped.
			mainMap.getMarkerManager().removeOverlayById(tour.getId());
		}
	}

	@Override
	public void onTourRouteReady(final Tour tour, final PolylineOptions polylineOptions)
	{
		final MarkerMenuFragment mainMap = getMainMapFragment();
		if (mainMap != null)
		{
			// Adds or redraws the tour's arrow overlay under the tour id, using the polyline's
			// color and points, then ends the loading state. With no main map, the loading state
			// is left as it is.
			mainMap.getMarkerManager().addOverlayOrRedraw(new ArrowPathOverlay(tour.getId(), polylineOptions.getColor(), polylineOptions.getPoints()), true);
			setLoading(false);
		}
	}

	@Override
	public void setMapListener(final MapMarkerListener listener)
	{
		final MarkerMenuFragment mainMap = getMainMapFragment();
		if (mainMap != null)
		{
			mainMap.setMarkerListener(listener);
		}
	}

	@Override
	public void onPoiSelected(final TourOrPoi poi)
	{
		final TourMapFragment mapFragment = getMapFragment();
		if (mapFragment != null)
		{
			mapFragment.showPoi(poi);
		}
	}

	@Override
	public void onRouteSelected(final RoutePlan route)
	{
		final MarkerMenuFragment mainMap = getMainMapFragment();
		if (mainMap == null)
		{
			return;
		}

		// display the route
		if (route.hasLegs())
		{
			final RouteStatistics stats = new RouteStatistics(route);
			mainMap.setInfoBarText(stats.getSummaryText(), "", stats.getAltitudeText());
			mainMap.showRouteProfileButton(stats);
		}
		else
		{
			// a single point has no route information
			mainMap.hideInfoBar();

			// remove current route if there was one
			mainMap.resetAdditionalButton();
		}
	}

	@Override
	public void setTrackingEnabled(final boolean enabled)
	{
		if (enabled)
		{
			startTracking();
		}
		else
		{
			stopTracking();
		}
	}

	/**
	 * The map follows the location: the action bar makes room for it.
	 */
	private void startTracking()
	{
		hideActionBar();
	}

	private void stopTracking()
	{
		showActionBar();
	}

	@Override
	public boolean onDialogAction(final int requestCode, final DialogAction action, final Intent data)
	{
		// Help-dialog results are handled first, so their request codes never reach the switch
		// below.
		if (ManualHelpDialogs.handleManualResult(requestCode, action, data))
		{
			return true;
		}

		// Code 5 comes from onRouteChanged and recalculates the route after a yes. Code 6 comes
		// from onRouteCleared and removes the last waypoint after a yes. Other answers to these
		// two codes are consumed with no action, and unknown codes go to the superclass.
		switch (requestCode)
		{
			case 5:
				if (action == DialogAction.POSITIVE)
				{
					final TourMapFragment mapFragment = getMapFragment();
					if (mapFragment != null)
					{
						mapFragment.refreshRoute();
					}
				}
				break;
			case 6:
				if (action == DialogAction.POSITIVE)
				{
					final TourMapFragment mapFragment = getMapFragment();
					if (mapFragment != null)
					{
						mapFragment.removeLastWaypoint();
					}
				}
				break;
			default:
				return super.onDialogAction(requestCode, action, data);
		}
		return true;
	}

	@Override
	public void clearRoute()
	{
		// Only invalidates the options menu so it gets rebuilt; the map itself is not touched
		// here.
		supportInvalidateOptionsMenu();
	}

	@Override
	public void setRotationEnabled(final boolean enabled)
	{

	}

	@Override
	public void onRouteChanged()
	{
		showDialogWithButtons(5, R.string.Route_neu_berechnen, R.string.Route_wirklich_neu_berechnen_, R.string.Ja, R.string.Nein, true);
	}

	@Override
	public void onRouteCleared()
	{
		showDialogWithButtons(6, R.string.Wegpunkte_loeschen, R.string.Sollen_die_Wegpunkte_wirklich_geloescht_werden_, R.string.Ja, R.string.Nein, true);
	}

	@Override
	public MapController getMap()
	{
		final MarkerMenuFragment mainMapFragment = getMainMapFragment();
		// Returns the controller only once the map is ready, so callers get null both when the
		// fragment is missing and while the map is not yet ready.
		return mainMapFragment != null && mainMapFragment.getMapController().isMapReady() ? mainMapFragment.getMapController() : null;
	}

	@Override
	public boolean isRoutingActive()
	{
		final MarkerMenuFragment mainMapFragment = getMainMapFragment();
		// Routing counts as active under exactly the condition in which getMap returns a
		// controller.
		return mainMapFragment != null && mainMapFragment.getMapController().isMapReady();
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// per default, show the title Map. This may be replaced by other Values though
		final String headerText = getIntent().getStringExtra("headerText");
		setToolbarTitle(headerText == null ? getString(R.string.Karte) : headerText);

		// the content fragment to display
		Fragment contentFragment;

		// arguments that are passed to the content fragment
		// if any of those are passed in by the Intent, they are duplicated in the extras Bundle
		final Bundle extras = new Bundle();
		if (getIntent().hasExtra("category"))
		{
			extras.putParcelable("category", getIntent().getParcelableExtra("category"));
		}

		// When both flags are set, routing mode is chosen over location selection. The tour extra
		// is copied without a presence check, so an absent tour is stored as null.
		if (getIntent().getBooleanExtra("ROUTING_MODE", false))
		{
			setToolbarTitle(AppConfig2.getTourPlannerTitle());
			setToolbarSubtitle(R.string.Karte);

			extras.putParcelable("tour", getIntent().getParcelableExtra("tour"));
			contentFragment = TourMapFragment.newInstance(extras);
			replaceFragment(contentFragment);
		}
		else if (getIntent().getBooleanExtra("MAPMODE_LOCATION_SELECTION", false))
		{
			final MapLocation locationIn = (MapLocation) getIntent().getParcelableExtra("mapLocation");

			// An absent or invalid location is not copied, so the picker fragment receives no
			// "mapLocation" argument.
			if (locationIn != null && locationIn.isValid())
			{
				extras.putParcelable("mapLocation", locationIn);
			}

			// show directions to the user for selecting a location
			ManualHelpDialogs.showLocationManual(this);
			contentFragment = MarkerLocationFragment.newInstance(extras);

			replaceFragment(contentFragment);
		}
		else
		{
			// Each optional extra is copied only when present, so the fragment sees a missing key
			// rather than a default value.
			if (getIntent().hasExtra("qrCodeContent"))
			{
				extras.putString("qrCodeContent", getIntent().getStringExtra("qrCodeContent"));
			}

			if (getIntent().hasExtra("map_camera_position"))
			{
				extras.putParcelable("map_camera_position", getIntent().getParcelableExtra("map_camera_position"));
			}

			if (getIntent().hasExtra("map_layer_names"))
			{
				extras.putStringArray("map_layer_names", getIntent().getStringArrayExtra("map_layer_names"));
			}

			if (getIntent().hasExtra("hide_content_panel"))
			{
				extras.putBoolean("hide_content_panel", getIntent().getBooleanExtra("hide_content_panel", false));
			}

			if (getIntent().hasExtra("hide_my_map_panel"))
			{
				extras.putBoolean("hide_my_map_panel", getIntent().getBooleanExtra("hide_my_map_panel", false));
			}

			contentFragment = OfflineSaveFragment.newInstance(extras);

			replaceFragment(contentFragment);
		}

		if (getIntent().getBooleanExtra("orientation_portrait", false))
		{
			// Portrait orientation is forced at first, and OrientationUtils releases the lock
			// after 5000 ms.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			OrientationUtils.unlockOrientationDelayed(this, 5000L);
		}

		// show a fullscreen ad if ads are included
		if (AppConfig2.isAdmobIncluded())
		{
			// The manager is created only for what its constructor does; no reference to it is
			// kept.
			new FullscreenAdManager(this);
		}
	}
}
