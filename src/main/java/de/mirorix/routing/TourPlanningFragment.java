/*
 * Retained fragment that runs tour-planning background work (loading activity data, routing and
 * saving tours) and reports to its host through RoutingViewCallbacks. Each kind of work has a
 * lazily created TaskRunner, which each entry point gives a fresh task and callback before
 * executing. onAttach binds the host and re-binds callbacks for the activity-data and publish
 * runners, and onDetach clears the listener and cancels those two.
 */
package de.mirorix.routing;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.bundles.Tour;
import de.mirorix.framework.ProgressCallback;
import de.mirorix.framework.TaskRunner;
import de.mirorix.platform.ActivityData;

public class TourPlanningFragment extends Fragment {
    /**
     * Set in onAttach and cleared in onDetach; every use checks for null, so no host call is made
     * while detached.
     */
    RoutingViewCallbacks listener;
    private Activity activity;
    private TaskRunner<String, ActivityData> activityDataTasks;
    private TaskRunner<Tour, Tour> tourPublishTasks;
    private TaskRunner<Tour, Tour> tourSaveTasks;

    /**
     * Uses 0 as the second message id and passes restartAction on to the save callback.
     */
    private ProgressCallback<Tour> buildSaveCallback(TourPlannerAction restartAction) {
        return new SavedTourCallback(this, R.string._Wird_gespeichert____, 0, restartAction);
    }

    /**
     * Created on first use and then kept, because the retained fragment outlives host recreation.
     */
    private TaskRunner<String, ActivityData> getActivityDataTasks() {
        if (activityDataTasks == null)
            activityDataTasks = new TaskRunner<>();
        return activityDataTasks;
    }

    private TaskRunner<Tour, Tour> getTourSaveTasks() {
        if (tourSaveTasks == null)
            tourSaveTasks = new TaskRunner<>();
        return tourSaveTasks;
    }

    private TaskRunner<Tour, Tour> getTourPublishTasks() {
        if (tourPublishTasks == null)
            tourPublishTasks = new TaskRunner<>();
        return tourPublishTasks;
    }

    private ProgressCallback<ActivityData> buildActivityDataCallback() {
        return new ActivityDataCallback(this, R.string._Wird_geladen_____, R.string.Keine_Einstellungen_zur_Aktivitaet_);
    }

    private ProgressCallback<Tour> buildRouteCalcCallback() {
        return new TourCallback(this, R.string._Ihre_Route_wir_berechnet___,R.string.Es_ist_ein_Fehler_aufgetreten__Bitte_ueberpruefen_Sie_Ihre_Interverbindung_);
    }

    /**
     * Without an activity, publishing is handed to the listener. With a short description, the tour
     * is marked published; otherwise the listener asks for the short description first. No
     * listener call is made while detached.
     */
    public void publishTour(Tour theTour) {
        if (!theTour.hasActivity()) {
            if (listener != null) {
                listener.setPublished(false);
                listener.performAction(TourPlannerAction.PUBLISH_TOUR);
            }
        } else {
            if (theTour.hasDescription() && theTour.getDescription().hasShortText()) {
                if (listener != null)
                    listener.setPublished(true);
            } else {
                if (listener != null) {
                    listener.setPublished(false);
                    listener.dismissAction(TourPlannerAction.PUBLISH_TOUR);
                }
            }
        }
    }

    /**
     * Without an activity, the host performs the save. Without a title, the save action is
     * re-enabled. A published tour lacking a short description gets a message. Otherwise a tour
     * with waypoints is routed first, and one without is saved directly by the plan task.
     */
    public void saveTour(Tour theTour, TourPlannerAction restartAction) {
        if (!theTour.hasActivity()) {
            if (listener != null)
                listener.performAction(TourPlannerAction.SAVE_TOUR);
        } else {
            if (!theTour.hasTitle()) {
                if (listener != null)
                    listener.enableAction(TourPlannerAction.SAVE_TOUR);
            } else if (theTour.isPublished() && (!theTour.hasActivity() || !theTour.hasDescription() || !theTour.getDescription().hasShortText())) {
                if (listener != null)
                    listener.showMessage(R.string.Veroeffentlichen_ist_nach_Eingabe_von_Titel_moeglich_);
            } else {
                if (theTour.hasWaypoints()) {
                    // calculate the route first
                    getTourSaveTasks().setTask(new TourRoutingTask());
                    // Routing runs on the save runner but reports through the route-calculation
                    // callback.
                    getTourSaveTasks().execute(buildRouteCalcCallback(), new Tour[]{theTour});

                } else {
                    getTourPublishTasks().setTask(new PlanTourTask(activity));
                    getTourPublishTasks().execute(buildSaveCallback(restartAction), new Tour[]{theTour});
                }
            }
        }
    }

    /**
     * Loads the activity data of the given activity.
     *
     * @param activityId of the activity to load data from
     */
    public void loadActivityData(String activityId) {
        getActivityDataTasks().setTask(new ActivityDataLoadTask(this));
        getActivityDataTasks().execute(buildActivityDataCallback(), new String[]{activityId});
    }

    @Override
    public void onAttach( Context context ) {
        super.onAttach( context );
        // Both casts fail fast, so the host must be an Activity that implements
        // RoutingViewCallbacks.
        try {
            listener = (RoutingViewCallbacks) context;
        } catch ( ClassCastException cce ) {
            throw new ClassCastException( context.toString() + " must implement ITourPlanningActionListener" );
        }
        try {
            this.activity = (Activity) context;
        } catch ( ClassCastException cce ) {
            throw new ClassCastException( context.toString() + " has to extend from Activity" );
        }
        // Re-binding on attach lets a retained runner report to the new host; the publish runner
        // gets NONE as its restart action.
        getActivityDataTasks().setCallback(buildActivityDataCallback());
        getTourPublishTasks().setCallback(buildSaveCallback(TourPlannerAction.NONE));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance and its runners through configuration changes, so running tasks are
        // not dropped.
        setRetainInstance(true);
    }

    @Override
    public void onDetach() {
        // With the listener cleared first, the null checks block any further host call; only the
        // activity-data and publish runners are cancelled.
        listener = null;
        getActivityDataTasks().cancel();
        getTourPublishTasks().cancel();
        super.onDetach();
    }

}
