/*
 * Runs a collecting session in the background. A plain start loads the set definition, the already
 * collected ids and the goals, then requests the POIs and tracks proximity to those not yet
 * collected. Each reached POI is added to the ids, persisted and passed to a bound
 * CollectorListener. When a goal is met the listener is told to stop, or, with no listener, the
 * collector screen is opened if the main activity is running. While no listener is attached the
 * service stays in the foreground with a notification, and its tap and close actions come back to
 * onStartCommand as "notification_action" starts.
 */
package de.mirorix.tools;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.application.MyApplication;
import de.mirorix.application.Services;
import de.mirorix.bundles.ObjectListSource;
import de.mirorix.bundles.SetDefinition;
import de.mirorix.bundles.TourSearch;
import de.mirorix.framework.NotificationHelper;
import de.mirorix.location.LocalService;
import de.mirorix.location.PoiListener;
import de.mirorix.location.ProximityAlert;
import de.mirorix.location.ProximityServiceConnection;
import de.mirorix.navigation.CollectorMenuLink;
import de.mirorix.objects.TourOrPoi;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Content collector service
 */
public class ContentCollectorService extends Service implements PoiListener {

    /**
     * Set true in onStartCommand and false in onDestroy; the collector activity reads it to decide
     * whether to show its intro.
     */
    public static boolean isRunning = false;

    // binder handed out to bound clients
    private final CollectorBinder binder = new CollectorBinder(this);
    /**
     * Null while no client is bound; set through setListener and cleared in onUnbind, and it
     * decides between foreground mode and direct callbacks.
     */
    CollectorListener listener;

    // request loading the collector's POIs
    private CollectorRequest objectLoader;

    private String collectorName, collectorUri;
    /**
     * From "collector_goals": a single entry is a minimum count, several entries are exact
     * milestone counts.
     */
    private ArrayList<Integer> goals;
    private SetDefinition setDefinition;
    /**
     * Loaded on a plain start; null before that, so the goal and raffle checks need such a start
     * first.
     */
    private Set<String> collectedIds;
    private ProximityServiceConnection locationConnection;
    /**
     * Reset to an empty list in loadPois and used as the source of the proximity alert's POIs.
     */
    List<TourOrPoi> pois;

    /**
     * The notification shows the collected count from the caller. Its tap opens the raffle when
     * isRaffleReady holds and the plain collector otherwise, and it always carries a close action
     * that sends STOP.
     */
    private Notification buildNotification(String name, int contentCount) {
        final NotificationCompat.Builder builder = NotificationHelper.createNotificationBuilder(getApplicationContext(), R.drawable.ic_notify_collector);
        builder.setContentTitle(name).setContentText(getString(R.string.Bisher_gesammelt) + ": " + contentCount);

        if(isRaffleReady()) {
            builder.setContentIntent(buildActionIntent(CollectorMode.OPEN_RAFFLE));
            builder.setContentInfo(getString(R.string.Zum_Gewinnspiel));
        }
        else {
            builder.setContentIntent(buildActionIntent(CollectorMode.OPEN_COLLECTOR));
            builder.setContentInfo(getString(R.string.Zum_Oeffnen_beruehren));
        }
        builder.setWhen(0).addAction(R.drawable.ic_material_close_black, getString(R.string.Beenden), buildActionIntent(CollectorMode.STOP));
        return builder.build();
    }

    /**
     * Using mode.getValue() as request code keeps the pending intents of the modes apart, so
     * FLAG_UPDATE_CURRENT only replaces the one of the same mode. Name and URI ride along so
     * onStartCommand can restore them.
     */
    private PendingIntent buildActionIntent(final CollectorMode mode) {
        final Intent intent = new Intent(this, ContentCollectorService.class);
        intent.putExtra("notification_action", mode.name());
        intent.putExtra("collector_uri", collectorUri);
        intent.putExtra("collector_name", collectorName);
        return PendingIntent.getService(this, mode.getValue(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Drops null entries and items whose id is already collected; only the remaining ones are
     * watched.
     */
    private Set<TourOrPoi> filterNewPois(final List<TourOrPoi> items) {
        final Set<TourOrPoi> filteredItems = new HashSet<>();
        for (int x = 0; x < items.size(); x++) {
            final TourOrPoi item = items.get(x);
            if (item!=null && !collectedIds.contains(item.getId())) {
                filteredItems.add(item);
            }
        }
        return filteredItems;
    }

    /**
     * Only sets the collected flag on items whose id is known; it never clears it.
     */
    void markCollected(final Set<TourOrPoi> items) {
        for (TourOrPoi item : items) {
            if (collectedIds.contains(item.getId())) {
                item.setCollected(true);
            }
        }
    }

    /**
     * Started from a service context, the activity needs FLAG_ACTIVITY_NEW_TASK. CLEAR_TOP brings
     * back an existing instance in its place. "launchedFromNotification" is true when the main
     * activity is not running.
     */
    private void openCollectorScreen(boolean openRaffle) {
        final Intent intent = new CollectorMenuLink().createIntent(this, collectorName, collectorUri);
        intent.putExtra("openintro", false);
        intent.putExtra("openraffle", openRaffle);
        intent.putExtra("launchedFromNotification", !MyApplication.isMainActivityRunning());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Example goals [5, 10]: counts 5 and 10 match, 7 does not. Goals [3]: any count of 3 or more.
     * Null or empty goals: the goal is 1, so the first collected item already reaches it.
     */
    private boolean goalReached() {
        final int collectedCount = collectedIds.size();
        if(goals!=null && goals.size()>1) {
            return goals.contains(collectedCount);
        }

        final int goal = goals!=null && goals.size()>0 ? goals.get(0) : 1;
        return collectedCount >= goal;
    }

    /**
     * Excludes take precedence and are searched as an object id list. Only without them are the
     * includes used as a category search. Results arrive through CollectorServiceCallback.
     */
    private void loadPois() {
        pois = new ArrayList<>();

        final TourSearch search = new TourSearch();
        if(setDefinition.hasExcludes()) {
            search.setSource(ObjectListSource.OBJECT_ID_LIST).setObjectIds(setDefinition.getExcludes().toArray(new String[0]));
        }
        else if(setDefinition.hasIncludes()) {
            search.setSource(ObjectListSource.CATEGORY).setTreeType(setDefinition.getType()).setCategories(setDefinition.getIncludes());
        }

        objectLoader = new CollectorRequest(this);
        objectLoader.setCallback(new CollectorServiceCallback(this));
        objectLoader.startRequest(search);
    }

    private void updateForegroundState() {
        // register service in foreground if no listener is attached or release foreground mode if activity was opened
        if (listener == null) {
            // The count comes from the preferences for a definition read from a freshly built
            // intent, not from collectedIds.
            final Intent intent = new CollectorMenuLink().createIntent(this, collectorName, collectorUri);
            final SetDefinition definition = intent.getParcelableExtra("objectSetDefinition");
            final Set<String> collectors = Services.getCollectedObjectsPreferences().getCollectedIds(definition);

            // Entering the foreground shows the notification and keeps the service alive while no
            // activity is bound.
            startForeground(34125, buildNotification(collectorName, collectors.size()));
        } else {
            stopForeground(true);
        }
    }

    /**
     * Stops the previous tracking first so only one proximity alert is active. Being called again
     * after each reached POI drops that POI from the watched set, because the filter excludes
     * collected ids.
     */
    final void startLocationTracking() {
        stopLocationTracking();
        final ProximityAlert proximityAlert = new ProximityAlert(filterNewPois(pois));
        proximityAlert.setMinDistance(100);
        proximityAlert.setNotificationName(getString(R.string.gesammelt));
        proximityAlert.setNotificationIcon(R.drawable.ic_notify_collector_reached_content);
        proximityAlert.setListener(this);
        locationConnection = new ProximityServiceConnection(this, proximityAlert);
        bindService(new Intent(this, LocalService.class), locationConnection, BIND_AUTO_CREATE);
    }

    /**
     * Nulling the connection makes repeated calls harmless.
     */
    private void stopLocationTracking() {
        if(locationConnection != null) {
            locationConnection.unregister();
            locationConnection = null;
        }
    }

    /**
     * Persists an empty id set for the current definition; the in-memory collectedIds are not
     * changed here.
     */
    public void deleteCollectedSet() {
        Services.getCollectedObjectsPreferences().saveCollectedIds(setDefinition, new HashSet<String>());
    }

    /**
     * Order: add and persist the id, refresh foreground state, restart tracking without this POI,
     * notify the listener, then check the goal.
     */
    @Override
    public void onPoiReached(TourOrPoi poi) {
        if(!collectedIds.contains(poi.getId())) {
            collectedIds.add(poi.getId());
        }

        Services.getCollectedObjectsPreferences().saveCollectedIds(setDefinition, collectedIds);
        updateForegroundState();
        startLocationTracking();

        if(listener != null) {
            listener.addItem(poi);
        }

        if(goalReached()) {
            if(listener!=null) {
                listener.onCollectorStopped();
            } else if(MyApplication.isMainActivityRunning()){
                openCollectorScreen(isRaffleReady());
            }
        }
    }

    public void setListener(final CollectorListener listener) {
        this.listener = listener;
    }

    /**
     * With several goals it is ready when some goal is reached by the count but lies above the
     * saved contest count. Example: goals [5, 10], contest count 5, collected 7: not ready; at 10:
     * ready. Otherwise the single goal must be reached and the count must exceed the contest
     * count.
     */
    public boolean isRaffleReady() {
        final int collectedCount = collectedIds.size();
        final int rafflePass = Services.getCollectedObjectsPreferences().getContestCount(setDefinition);

        if(goals!=null && goals.size()>1) {
            for(final int pass : goals) {
                if(collectedCount >= pass && rafflePass < pass) {
                    return true;
                }
            }
            return false;
        }
        else {
            return goalReached() && collectedCount > rafflePass;
        }
    }

    /**
     * A raffle can be entered: the collector is set up and a goal above the saved pass is reached.
     */
    boolean canEnterRaffle() {
        return collectedIds != null && setDefinition != null && isRaffleReady();
    }

    /**
     * Saves the current count as the pass of the raffle just entered.
     */
    void saveRafflePass() {
        if (setDefinition != null) {
            Services.getCollectedObjectsPreferences().saveContestCount(setDefinition);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A bound client receives updates directly, so the foreground notification is removed.
        stopForeground(true);
        return binder;
    }

    @Override
    public void onDestroy() {
        // Cleared first so the activity will show its intro again on the next launch.
        isRunning = false;
        stopLocationTracking();

        if(objectLoader!=null) {
            // Cancels a POI request still in flight.
            objectLoader.cancelTask();
        }
        super.onDestroy();
    }

    @Override
    public void onRebind(Intent intent) {
        // Called for later binds because onUnbind returns true, and it drops the foreground
        // notification just as onBind does.
        stopForeground(true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A null intent only sets isRunning and changes nothing else.
        final int result = super.onStartCommand(intent, flags, startId);
        isRunning = true;

        if(intent!=null) {
            collectorName = intent.getStringExtra("collector_name");
            collectorUri = intent.getStringExtra("collector_uri");

            // Notification action starts reuse the already loaded state. OPEN_COLLECTOR and
            // OPEN_RAFFLE open the screen and collapse system dialogs so the activity is visible.
            // STOP ends the service.
            if (intent.hasExtra("notification_action")) {
                final CollectorMode mode = CollectorMode.valueOf(intent.getStringExtra("notification_action"));

                switch (mode) {
                    case OPEN_COLLECTOR:
                        openCollectorScreen(false);
                        sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
                        break;
                    case OPEN_RAFFLE:
                        openCollectorScreen(true);
                        sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
                        break;
                    case STOP:
                        stopSelf();
                        break;
                }
            } else {
                // A plain start loads definition, ids and goals before updateForegroundState and
                // loadPois, which both depend on them.
                final Intent collectorIntent = new CollectorMenuLink().createIntent(this, collectorName, collectorUri);
                setDefinition = collectorIntent.getParcelableExtra("objectSetDefinition");
                collectedIds = Services.getCollectedObjectsPreferences().getCollectedIds(setDefinition);
                goals = collectorIntent.getIntegerArrayListExtra("collector_goals");

                updateForegroundState();
                loadPois();
            }
        }
        return result;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        listener = null;
        updateForegroundState();
        // Returning true asks the system to call onRebind for later binds.
        return true;
    }
}
