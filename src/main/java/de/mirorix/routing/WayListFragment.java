package de.mirorix.routing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import de.mirorix.activities.TourPlanningSubActivity;
import de.mirorix.adapters.RoutingAddressAdapter;
import de.mirorix.alpregio.Emsland.R;
import de.mirorix.bundles.Tour;
import de.mirorix.bundles.WayOptions;
import de.mirorix.fragments.AlertDialogFragment;
import de.mirorix.fragments.BaseFragment;
import de.mirorix.framework.ActivityResults;
import de.mirorix.util.DragTracker;
import de.mirorix.views.DnDListView;

import java.util.Arrays;

/**
 * List displaying the way points of the current route plan.
 *
 * Allows to add, edit, reorder and delete way points.
 */
public class WayListFragment extends BaseFragment {

  /**
   * Taken from RoutePlanCache by tour id in restoreTour; null when no tour was supplied.
   */
  private RoutePlan wayList;

    private RoutingAddressAdapter wayListAdapter;

  private Tour tour;
    private RoutePlanListener listener;
  /**
   * Removes the way at the position specified and update the list adapter.
   * @param position the item index to remove of the current route plan.
   */
  void removeWay(int position) {
    // The result is marked OK before the list is changed.
    ActivityResults.setOkResultIfCalled(getActivity());
    this.wayListAdapter.removeAt(position);
    this.wayListAdapter.notifyDataSetChanged();
    refreshMenu();
  }

  /**
   * Save the tour information currently in memory inside a bundle.
   *
   * @param outState the bundle to save the tour information into
   */
  private void saveTour(Bundle outState) {
    if (tour != null) {
      outState.putParcelable("tour", tour);
    }
  }

  /**
   * Sets up the way list for interactive routing with its callbacks.
   * @param rootView the root view containing the items
   */
  private void setupWayList(View rootView) {

    final DnDListView listView = (DnDListView) rootView.findViewById(this.getListViewId());
    // A cache color hint of 0 keeps the list background transparent while scrolling.
    listView.setCacheColorHint(0);
    listView.setDivider(null);
    listView.setAdapter(wayListAdapter);
    listView.setOnItemClickListener(new WayItemClickListener(this));
    listView.setOnItemLongClickListener(new WayItemLongClickListener(this));

    // The tracker is built around the trashcan view; WayListDragListener turns its drop reports
    // into a remove or a move.
    final View trashcanView = rootView.findViewById(this.getTrashcanId());
    final DragTracker tracker = new DragTracker(trashcanView);
    tracker.addListener(new WayListDragListener(this));
    listView.setDragPixelListener(tracker);
  }

  /**
   * Moves the way at the position specified and update the list adapter.
   * @param oldPosition the original index of the list element to change in the route plan.
   * @param newPosition the new item position of the current route plan.
   */
    final void moveWay(int oldPosition, int newPosition) {
    ActivityResults.setOkResultIfCalled(getActivity());
    this.wayListAdapter.moveItem(oldPosition, newPosition);
    this.wayListAdapter.notifyDataSetChanged();
    refreshMenu();
  }

  /**
   * Restore the tour data currently in memory from a bundle.
   *
   * @param inState the bundle to load the tour information from
   */
  private void restoreTour(Bundle inState) {
    final Tour retrieved = inState.getParcelable("tour");
    if (retrieved != null) {
      tour = retrieved;
      // The plan comes from the cache by tour id, not from the parcel, so edits reach the cached
      // plan.
      wayList = RoutePlanCache.getPlanById(tour.getId());
      refreshMenu();
    }
  }

  /**
   * Show the way point selection screen for adding or editing items.
   * @param position the index of the way point to edit.
   */
  void openWayEditor(int position) {
    final Intent intent = new Intent(getActivity(), TourPlanningSubActivity.class);
    intent.putExtra("tour", this.tour);
    // A position equal to the waypoint count adds a new waypoint instead of editing one.
    intent.putExtra("ROUTING_LISTPOSITION", position);
    // Request code 56 is matched in onActivityResult.
    this.startActivityForResult(intent, 56);
  }

  /**
   * Shows a menu where the chosen item can be edited or deleted.
   * @param position the index of the item selected.
   */
    final void showItemMenu(int position) {
    // The item order is binding: index 0 edits and index 1 deletes in ItemActionListener.
    showDialogWithListener(AlertDialogFragment.builder().setTitle(R.string.Optionen)
        .setItems(Arrays.asList(this.getString(R.string.Bearbeiten), this.getString(R.string.Loeschen)))
        .setNegativeButton(R.string.Abbrechen).setCancelable(true), new ItemActionListener(this, position));
  }

  /**
   * Calls onPrepareOptionsMenu for our owner activity to react on the number of
   * items changed because of inserting, deleting or changing their order; which
   * is done by invalidating the options menu.
   */
  private void refreshMenu() {
    if (this.getActivity() != null) {
      this.getActivity().supportInvalidateOptionsMenu();
    }
  }

  /**
   * Reloads the way list adapter and refreshes the menu.
   */
  private void reloadWayList() {
    this.wayListAdapter.reload();
    this.wayListAdapter.notifyDataSetChanged();
    refreshMenu();
  }

  /**
   * Returns the id of the list view to set up the drag and click listeners.
   * @return the id of the ListView object to attach to the listeners.
   */
  public int getListViewId() {
    return R.id.fragment_tourplanning_waylist_listview;
  }

  /**
   * Returns the id of the trashcan view to remove items with a drag event.
   * @return the id of the trashcan View object to attach to the listeners.
   */
  public int getTrashcanId() {
    return R.id.fragment_tourplanning_waylist_trashcan;
  }

  /**
   * Removes all stopovers from the waylist (resets the route planning).
   */
  public void clearWayList() {
    // The result is set OK only if there was something to clear.
    if (wayList.getWaypointCount() > 0) {
      ActivityResults.setOkResultIfCalled(getActivity());
    }
    this.wayList.clearAll();
    this.reloadWayList();
  }

  // //////// Fragment callbacks.

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Code 56 comes from openWayEditor. Code 55 carries the options nested as a bundle under
    // "wayoptions", as built by BaseWayOptionsFragment.
    if (requestCode == 56) {
      // pass the result on to the hosting activity
      this.getActivity().setResult(resultCode);
    } else if (requestCode == 55) {
      // obtain the options from an external editor and update the current tour accordingly
      if ((data != null) && data.hasExtra("wayoptions")) {
        Bundle wayOptionsData = data.getBundleExtra("wayoptions");
        WayOptions options = wayOptionsData.getParcelable("wayoptions");
        tour.setWayOptions(options);
      }
    }
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    try {
      this.listener = (RoutePlanListener) context;
    } catch (final ClassCastException e) {
      throw new ClassCastException(context.toString()	+ " must implement IWaylistListener");
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setHasOptionsMenu(true);
    // Must run before the adapter is created, because the adapter receives wayList.
    this.restoreTour(savedInstanceState == null ? this.getArguments() : savedInstanceState);

    wayListAdapter = new RoutingAddressAdapter(getContext(), wayList);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    final MenuInflater mi = inflater;
    mi.inflate(R.menu.add_discard_menu, menu);
    super.onCreateOptionsMenu(menu, mi);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    final View rootView = inflater.inflate(R.layout.fragment_tourplanning_waylist, container, false);
    return rootView;
  }

  @Override
  public void onDetach() {
    listener = null;
    super.onDetach();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled = true;
    switch (item.getItemId()) {
      case R.id.add_menu_item:
        // Passing the count as position appends a new waypoint.
        this.openWayEditor(wayList.getWaypointCount());
        break;
      case R.id.discard_menu_item:
        if (listener != null) {
            listener.onRouteChanged();
        }
        break;
      default:
        handled = false;
    }
    return handled;
  }

  @Override
  public void onPrepareOptionsMenu(Menu menu) {
    // showing the discard menu when having points in the way list
    final MenuItem menuItem = menu.findItem(R.id.discard_menu_parent_item);
    if (menuItem != null) {
      menuItem.setVisible(wayList.getWaypointCount() > 0);
    }
  }

  @Override
  public void onResume() {
    super.onResume();

    // reload our way list in case we have been modified
    this.reloadWayList();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    this.saveTour(outState);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    this.setupWayList(view);
  }
}
