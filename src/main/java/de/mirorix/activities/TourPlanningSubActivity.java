/*
 * Opens an address search for one waypoint of a route plan and writes the chosen address back into
 * that plan. The plan is looked up in RoutePlanCache by the id of the tour passed in the intent.
 * The waypoint index comes from the "ROUTING_LISTPOSITION" extra; an index at or past the end
 * means a new waypoint. Selecting an address sets, appends or removes a waypoint, and clearRoute
 * hands the tour to the map in routing mode and passes an OK result back from there.
 */
package de.mirorix.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.location.Address;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.application.AppConfig2;
import de.mirorix.application.MenuLayout;
import de.mirorix.bundles.Tour;
import de.mirorix.framework.ActivityResults;
import de.mirorix.fragments.LocationSelectionFragment;
import de.mirorix.fragments.LocationSelectionListener;
import de.mirorix.location.AddressUtils;
import de.mirorix.routing.RoutePlan;
import de.mirorix.routing.RoutePlanCache;
import de.mirorix.ui.SingleFragmentActivity;

/**
 * Sub activity to search for an address of a tour planning waypoint.
 */
public class TourPlanningSubActivity extends SingleFragmentActivity
		implements LocationSelectionListener {

  private Tour tour;
  private RoutePlan routePlan;
  private int listPosition;
  private LinearLayout currentWayPointLayout;
  private TextView wayPointDescription;

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // check if the activity runs using the adac layout or the standard layout
    boolean useAdacLayout = false;
    // The ADAC layout also tells the location fragment which style to use, and in landscape it
    // gets its own background color.
    switch (MenuLayout.getMenuLayout()) {
      case ICONGRIDADAC:
        setContentLayout(R.layout.tourplanning_sub_adac);
        useAdacLayout = true;

        // set the right background for landscape
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
          findViewById(R.id.tourplanning_sub_activity_adac_rootview).setBackgroundResource(R.color.landscape_background_color);
        }

        break;


      default:
        setContentLayout(R.layout.tourplanning_sub);

        break;
    }

    currentWayPointLayout = ((LinearLayout) findViewById(R.id.tourPlanningSubCurrentWayPoint));
    // The current-waypoint box stays hidden unless an existing waypoint is being edited.
    currentWayPointLayout.setVisibility(View.GONE);

    wayPointDescription = (TextView) findViewById(R.id.tourPlanningSubWayPointDesc);

    findViewById(R.id.tourPlanningSubWayPointButtonDel).setOnClickListener(new ClearAddressClickListener(this));

    getSupportFragmentManager().beginTransaction().replace(R.id.location_selection_fragment_container, LocationSelectionFragment.newInstance(useAdacLayout)).commit();

    tour = getIntent().getParcelableExtra("tour");
    // The tour extra is required, because its id is used to find the route plan.
    routePlan = RoutePlanCache.getPlanById(tour.getId());
    listPosition = getIntent().getIntExtra("ROUTING_LISTPOSITION", 0);
    // An index past the end is clamped to the count. With 3 waypoints and position 5, listPosition
    // becomes 3, so a later selection appends a fourth waypoint.
    if (routePlan.getWaypointCount() <= listPosition) {
      setToolbarTitle(R.string.Neuer_Wegpunkt);
      listPosition = routePlan.getWaypointCount();
    } else {
      setToolbarTitle(R.string.Wegpunkt_bearbeiten);
      showWayPoint(routePlan.getWaypoint(listPosition));
    }
  }

  private void showWayPoint(Address address) {

    // Address lines are joined with newlines.
    wayPointDescription.setText(AddressUtils.formatAddress(address, "\n"));
    currentWayPointLayout.setVisibility(View.VISIBLE);
  }

  @Override
  public void onAddressSelected(Address address) {
    // A null address removes an existing waypoint, such as position 1 of 3. For a new waypoint it
    // changes nothing, and the activity finishes without an OK result.
    if (address == null) {
      if (listPosition < routePlan.getWaypointCount()) {
        ActivityResults.setOkResultIfCalled(this);
        routePlan.removeWaypoint(listPosition);
      }
    } else {
      ActivityResults.setOkResultIfCalled(this);
      // Edits replace the waypoint in place; a new position appends to the end.
      if (listPosition < routePlan.getWaypointCount()) {
        routePlan.setWaypoint(listPosition, address);
      } else {
        routePlan.addWaypoint(address);
      }
    }
    finish();
  }

  @Override
  public void clearRoute() {
    Intent intent = new Intent(this, GMapActivity.class);
    intent.putExtra("ROUTING_MODE", true);
    // The map opens in routing mode with the tour planner title and this tour, using request code
    // 1.
    intent.putExtra("headerText", AppConfig2.getTourPlannerTitle()
);
    intent.putExtra("tour", tour);
    startActivityForResult(intent, 1);
  }

  @Override
  public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    switch (requestCode) {
      case 1:
        // For request 1 this activity always finishes after the map returns, and it forwards an OK
        // result only when the map reported one.
        if (ActivityResults.isResultOk(resultCode)) {
          ActivityResults.setOkResultIfCalled(this);
        }
        finish();
        break;
    }
  }
}
