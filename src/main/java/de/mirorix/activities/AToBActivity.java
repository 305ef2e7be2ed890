/*
 * Runs an A-to-B routing screen with two clearable inputs tagged "A" and "B", a RoutingFragment
 * found by class and a RoutingMapFragment found by the tag "atobmap". The fragments call back into
 * this activity. Picked or named addresses go to the RoutingFragment as origin or destination, and
 * found routes and markers go to the map and the inputs. Whether a route exists, together with
 * AppConfig2.isNavigationIncluded(), decides whether the description layout or the navigation
 * button is shown. That button's visibility is also what gets saved and restored as the navigation
 * mode.
 */
package de.mirorix.activities;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.model.MarkerOptions;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.application.AppConfig2;
import de.mirorix.application.Services;
import de.mirorix.bundles.Tour;
import de.mirorix.fragments.MapMarkerFragment;
import de.mirorix.fragments.RoutingCallbacks;
import de.mirorix.fragments.RoutingFragment;
import de.mirorix.fragments.RoutingMapFragment;
import de.mirorix.fragments.TrackingListener;
import de.mirorix.maps.AddressMarker;
import de.mirorix.maps.RouteSummary;
import de.mirorix.objects.RoutingAddress;
import de.mirorix.platform.ActivityData;
import de.mirorix.ui.SingleFragmentActivity;
import de.mirorix.views.ClearableEditText;
import de.mirorix.views.ListButton;

import java.util.ArrayList;

public class AToBActivity extends SingleFragmentActivity implements
		TrackingListener, RoutingCallbacks
{
	private ClearableEditText startInput;
	private ClearableEditText endInput;
	private LinearLayout inputLayout;
	private RelativeLayout descriptionLayout;
	private ListButton navigationButton;

	/**
	 * HIDE_NOT_ALWAYS asks the input method to hide only if the keyboard was not opened explicitly
	 * by the user.
	 */
	void hideKeyboard(final IBinder token)
	{
		final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Only the exact string "A" sets the origin; every other value, including "B", sets the
	 * destination, and a null position throws on equals.
	 */
	void setWaypoint(final String position,
			final RoutingAddress address)
	{
		if (position.equals("A"))
		{
			getRoutingFragment().setOrigin(address);
		}
		else
		{
			getRoutingFragment().setDestination(address);
		}
	}

	private RoutingMapFragment getMapFragment()
	{
		return (RoutingMapFragment) getSupportFragmentManager()
				.findFragmentByTag("atobmap");
	}

	/**
	 * Example: a route found with navigation included hides the description and shows the button;
	 * a null route, or navigation not included, shows the description instead.
	 */
	private void updateNavigationMode(final boolean isInRoute)
	{
		if (!isInRoute || !AppConfig2.isNavigationIncluded())
		{
			descriptionLayout.setVisibility(View.VISIBLE);
			navigationButton.setVisibility(View.GONE);
		}
		else
		{
			descriptionLayout.setVisibility(View.GONE);
			navigationButton.setVisibility(View.VISIBLE);
		}
	}

	private MapMarkerFragment getMarkerMapFragment()
	{
		return (MapMarkerFragment) getSupportFragmentManager()
				.findFragmentByTag("markermap");
	}

	final RoutingFragment getRoutingFragment()
	{
		return findFragmentByClass(RoutingFragment.class);
	}

	/**
	 * A null route counts as "no route" and switches back to the description layout before the map
	 * is updated.
	 */
	@Override
	public void onRouteFound(final RouteSummary route)
	{
		updateNavigationMode(route != null);
		getMapFragment().showRoute(route);
	}

	@Override
	public void onAddressPicked(final RoutingAddress address)
	{
		getRoutingFragment().setAddress(address);
	}

	@Override
	public void onAddressNamed(final RoutingAddress address,
			final String position)
	{
		setWaypoint(position, address);
	}

	/**
	 * The route is dropped before the waypoint is cleared, so the map never keeps a route for an
	 * endpoint that no longer exists. "A" clears the start input; any other type clears the end
	 * input.
	 */
	@Override
	public void onQueryChanged(final String type)
	{
		onRouteFound((RouteSummary) null);
		if (type.equals("A"))
		{
			startInput.performClear();
			setWaypoint(type, (RoutingAddress) null);
		}
		else
		{
			endInput.performClear();
			setWaypoint(type, (RoutingAddress) null);
		}
	}

	@Override
	public void onReset()
	{
		getRoutingFragment().updateListener();
	}

	@Override
	public void clearRoute()
	{
	}

	/**
	 * Turning rotation off while the marker map has markers only clears those markers and leaves
	 * the action bar and inputs hidden; they return on a call made when no markers remain.
	 */
	@Override
	public void setRotationEnabled(final boolean active)
	{
		if (active)
		{
			hideActionBar();
			inputLayout.setVisibility(View.GONE);
		}
		else
		{
			if (getMarkerMapFragment().hasMarkers())
			{
				getMarkerMapFragment().clearMarkers();
			}
			else
			{
				showActionBar();
				inputLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void setTrackingEnabled(final boolean active)
	{
		if (active)
		{
			hideActionBar();
			inputLayout.setVisibility(View.GONE);
		}
		else
		{
			showActionBar();
			inputLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Guards against no fragment being registered under "atobmap", so this can run before the map
	 * fragment is present.
	 */
	@Override
	public void setLoading2(final boolean isLoading)
	{
		if (getMapFragment() != null)
		{
			getMapFragment().setLoading(isLoading);
		}
	}

	/**
	 * Indexes 0 and 1 are read directly as the A and B markers, so the array needs at least two
	 * entries. Example: [markerA, null] puts one marker on the map, fills the start input with A's
	 * name and leaves the end input unchanged.
	 */
	@Override
	public void onMarkersUpdated(final AddressMarker[] markers)
	{
		final ArrayList<MarkerOptions> markerOptions = new ArrayList<>();
		for (int index = 0; index < markers.length; index++)
		{
			final AddressMarker marker = markers[index];
			if (marker != null)
			{
				markerOptions.add(marker.getMarkerOptions());
			}
		}
		getMapFragment().showMarkers(markerOptions);
		// Null entries were skipped for the map but still decide which input is updated here.
		if (markers[0] != null)
		{
			hideKeyboard(startInput.getWindowToken());
			startInput.setText(markers[0].getAddressName());
		}
		if (markers[1] != null)
		{
			hideKeyboard(endInput.getWindowToken());
			endInput.setText(markers[1].getAddressName());
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// view
		setContentLayout(R.layout.atob_activity);
		startInput = (ClearableEditText) findViewById(R.id.atob_start_input);
		// These tags are the position strings compared with "A" in setWaypoint and onQueryChanged.
		startInput.setTag("A");
		startInput.setInlineText(R.string.A);
		endInput = (ClearableEditText) findViewById(R.id.atob_end_input);
		endInput.setTag("B");
		endInput.setInlineText(R.string.B);
		inputLayout = (LinearLayout) findViewById(R.id.atob_input_layout);
		descriptionLayout = (RelativeLayout) findViewById(R.id.atob_description_layout);
		navigationButton = (ListButton) findViewById(R.id.atob_start_navigation_button);
		navigationButton
				.setOnClickListener(new RouteGuidanceClickListener(this));

		// fragments
		if (savedInstanceState == null)
		{
			// The activity data read here feeds both the Tour given to the RoutingFragment and the
			// category given to the map fragment.
			final ActivityData activityData = getIntent().getParcelableExtra(
					"activity_data");
			final Tour tour = new Tour(activityData, Services.getRoutingPreferences());
			final Bundle instanceStateData = new Bundle();
			instanceStateData.putParcelable("tour", tour);

			final RoutingFragment controlFragment = new RoutingFragment();
			controlFragment.setArguments(instanceStateData);
			addFragment(controlFragment);

			final RoutingMapFragment mapFragment = new RoutingMapFragment();
			final Bundle mapBundle = new Bundle();
			mapBundle.putParcelable("category",
					activityData.getActivity().getCategory());
			mapFragment.setArguments(mapBundle);
			getSupportFragmentManager().beginTransaction()
					.add(R.id.atob_mapfragmentcontainer, mapFragment, "atobmap")
					.commit();
		}

		// callback
		final AToBServiceCallback endpointCallback = new AToBServiceCallback(
				this);
		// One callback instance listens to both inputs.
		startInput.addTextListener(endpointCallback);
		endInput.addTextListener(endpointCallback);

		String headerText = getIntent().getStringExtra("headerText");
		// Falls back to the built-in A-to-B title when no "headerText" extra is given.
		headerText = headerText == null ? getString(R.string.A_nach_B)
				: headerText;
		setToolbarTitle(headerText);
	}

	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		startInput.setText(savedInstanceState.getString("waypoint_name_a"));
		endInput.setText(savedInstanceState.getString("waypoint_name_b"));
		// Restores navigation mode straight from the saved flag without checking AppConfig2 again.
		updateNavigationMode(savedInstanceState
				.getBoolean("is_in_navigation_mode"));

	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Reapplies the routing fragment's busy state to the map's loading indicator on every
		// resume.
		setLoading2(getRoutingFragment().isBusy());
	}

	@Override
	protected void onSaveInstanceState(final Bundle outState)
	{
		// Keys must match those read in onRestoreInstanceState; navigation mode is stored as
		// whether the navigation button is visible.
		outState.putString("waypoint_name_a", startInput.getText());
		outState.putString("waypoint_name_b", endInput.getText());
		outState.putBoolean("is_in_navigation_mode",
				navigationButton.getVisibility() == View.VISIBLE);
		super.onSaveInstanceState(outState);
	}


}
