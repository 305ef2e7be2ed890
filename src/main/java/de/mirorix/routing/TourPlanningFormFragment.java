package de.mirorix.routing;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.application.AppConfig2;
import de.mirorix.bundles.Tour;
import de.mirorix.framework.InflatedView;
import de.mirorix.platform.TourActivity;
import de.mirorix.platform.TourActivityTree;
import de.mirorix.views.ListButton;

/**
 * Fragment for planning routes.
 *
 * Allows the user to enter a title for a route and to publish it. Several buttons allow to
 * choose the activity and to open the way options, the waypoints and a map view.
 */
public class TourPlanningFormFragment extends Fragment {

  private static final String ARG_TOUR = "tour";

  private Tour tour;
  private EditText titleEdit;
  private Switch publishSwitch;
  private ListButton activityButton;
  private TextView waypointsText;
  private TextView mapText;

  // available activity types and a reference to the current activity
  TourActivityTree activityTree;
    /**
     * Set in onAttach and cleared in onDetach; the click listeners check it for null.
     */
    RoutingViewCallbacks listener;

  /**
   * Listens for changes of the publishing switch.
   */
  private void attachPublishListener() {
    publishSwitch.setOnCheckedChangeListener(new PublishCheckedListener(this));
  }

    /**
     * Switching on does not mark the tour published here; it hands the current tour to the
     * listener. Switching off unpublishes at once.
     */
    final void onPublishChanged(boolean checked) {
        if (!checked) {
            setPublished(false);
        } else {
            Tour tourFST = collectTour();
            listener.showTour(tourFST);
        }
    }

  private void detachPublishListener() {
    publishSwitch.setOnCheckedChangeListener(null);
  }

  /**
   * Allows to access the current route while this fragment is running.
   * @return the tour currently planned with this fragment
   */
  public Tour collectTour() {
    // Copies the typed title into the tour. Before the views exist, or without a tour, the tour is
    // returned as it is, possibly null.
    if ((tour != null) && (titleEdit != null)) {
      tour.setTitle(titleEdit.getText().toString());
    }
    return tour;
  }
  /**
   * Shows the given tour in the views of this fragment.
   * @param tour the tour to show
   */
  public void showTour(Tour tour) {
    // Does nothing until the views exist; a null tour is ignored.
    if ((titleEdit != null) && (tour != null)) {
      this.tour = tour;
      titleEdit.setText(this.tour.getTitle());

      // The listener is removed so that setting the switch from code does not trigger
      // onPublishChanged.
      detachPublishListener();
      publishSwitch.setChecked(this.tour.isPublished());
      attachPublishListener();

      // show the currently selected activity type
      final String activity = this.tour.getActivityId();
      final TourActivity currentActivity = (activityTree != null) ? activityTree.findActivityById(activity) : null;
      if (currentActivity != null) {
        activityButton.setText(currentActivity.getName());
        activityButton.setLeftImage(currentActivity.getIconName());
      }

      // show the number of waypoints and, if a route exists, its summary
      if (this.tour.getRoutePlan().getWaypointCount() > 0) {
        // With 3 waypoints this reads the label followed by " (3)".
        waypointsText.setText(this.getString(R.string.Wegpunkte) + " (" + this.tour.getRoutePlan().getWaypointCount() + ")");
      } else {
        waypointsText.setText(R.string.Wegpunkte);
      }
      final RoutePlan plan = this.tour.getRoutePlan();
      if (plan.hasLegs()) {
        final RouteStatistics stats = new RouteStatistics(plan);
        mapText.setText(this.getString(R.string.Karte) + " (" + stats.getSummaryText() + ")");
      } else {
        mapText.setText(R.string.Karte);
      }
    }
  }

    /**
     * Change the publish state to either published or not.
     * @param published true if the tour shall be published, false if not
     */
  public void setPublished(boolean published) {
         // Collecting first keeps the typed title in the tour that is changed.
         final Tour tour = collectTour();
         if (tour != null) {
             // Without detaching, setChecked(false) would call back into setPublished(false).
             detachPublishListener();
             publishSwitch.setChecked(published);
             tour.setPublished(published);
             attachPublishListener();
         }
    }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    try {
      this.listener = (RoutingViewCallbacks) context;
    } catch (final ClassCastException e) {
      // Rethrown with the context named, so the error shows which host lacks the interface.
      throw new ClassCastException(context.toString()	+ " must implement ITourPlanningActionListener");
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Saved state takes precedence over the fragment arguments.
    if (savedInstanceState == null) {
      savedInstanceState = getArguments();
    }
    if (savedInstanceState != null) {
      tour = savedInstanceState.getParcelable(ARG_TOUR);
    }

    final InflatedView view = InflatedView.inflateWithInflater(R.layout.fragment_tourplanning_main, inflater, container);
    titleEdit = view.findEditText(R.id.fragment_tourplanning_main_title_edit);

    // the switch button for publishing tours is only shown if publishing is
    // configured; otherwise we simply hide it
    publishSwitch = (Switch) view.findView(R.id.fragment_tourplanning_publish_switch);
    // The switch is shown only when publishing is both available and enabled.
    final boolean showPublishSwitch = AppConfig2.canCreateTours() && AppConfig2.canCreateTours();
    publishSwitch.setVisibility(showPublishSwitch ? View.VISIBLE : View.GONE);

    // Without a tour, activityTree and activityButton stay null.
    if (tour != null) {
      activityTree = tour.getActivityTree();

      // set up the list button for choosing the activity
      activityButton = (ListButton) view.findView(R.id.fragment_tourplanning_main_activity);
      // the button is only shown if there is more than one activity to choose from
      final boolean hideActivity = (activityTree.getActivityCount() <= 1);
      // With one activity or none there is nothing to choose.
      if (hideActivity) {
        final View separator = (View) view.findView(R.id.fragment_tourplanning_main_activity_separator);
        separator.setVisibility(View.GONE);
        activityButton.setVisibility(View.GONE);
      } else {
        activityButton.setOnClickListener(new ActivityClickListener(this));
      }
    }

    // set up the button for our way options
    final ListButton waysButton = (ListButton) view.findView(R.id.fragment_tourplanning_main_open_wayoptions);
    waysButton.setOnClickListener(new WayOptionsClickListener(this));

    // set up the way list hints
    waypointsText = (TextView) view.findView(R.id.fragment_tourplanning_main_open_waypoints);
    waypointsText.setOnClickListener(new WaypointsClickListener(this));

    mapText = (TextView) view.findView(R.id.fragment_tourplanning_main_open_map);
    mapText.setOnClickListener(new MapClickListener(this));

    return view.getView();
  }

  @Override
  public void onDetach() {
    listener = null;
    super.onDetach();
  }

  @Override
  public void onPause() {
    // Stores the typed title in the tour before the fragment is paused.
    collectTour();
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
      // Redisplays the tour; does nothing when no tour was supplied.
      showTour(tour);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // The title is collected before saving; nothing is saved without a tour.
    final Tour tour = collectTour();
    if (tour != null) {
      outState.putParcelable(ARG_TOUR, tour);
    }
  }
}
