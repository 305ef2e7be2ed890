package de.mirorix.tools;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;

import de.mirorix.activities.DetailsTabActivity;
import de.mirorix.alpregio.Emsland.R;
import de.mirorix.application.GeoGamePreferences;
import de.mirorix.application.MyApplication;
import de.mirorix.bundles.ObjectListSource;
import de.mirorix.bundles.TourSearch;
import de.mirorix.framework.NotificationHelper;
import de.mirorix.location.LocalService;
import de.mirorix.location.PoiListener;
import de.mirorix.location.ProximityAlert;
import de.mirorix.location.ProximityServiceConnection;
import de.mirorix.objects.GeoGame;
import de.mirorix.objects.TourOrPoi;
import com.drasator.common.AsyncRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Background service holding all GeoGame related logic and state
 * Allows binding and game control by {@link ConnectionStateListener}
 */
public class GeoGamingService extends Service implements PoiListener {
	private ProximityServiceConnection connection;
	private final GeoGamingBinder binder = new GeoGamingBinder(this);

	List<ConnectionStateListener> listeners;



	GeoGamePreferences gameState;


	GeoGame game;
	String gameId;
	String stationId;

	/**
	 * Build pending action intent for notification button
	 */
	private PendingIntent buildActionIntent(NotificationAction action){
		// The action intent comes back to this service. onStartCommand reads "notification_action"
		// and acts on it only while a gameId is set.
		Intent actionIntent = new Intent(this,GeoGamingService.class);
		actionIntent.putExtra("notification_action",action.name());
		actionIntent.putExtra("game_id",gameId);
		// Each action gets its own request code so the three PendingIntents stay separate, because
		// extras do not count when Android compares intents. FLAG_UPDATE_CURRENT puts the current
		// game_id into an existing one.
		return PendingIntent.getService(this, action.getCode(), actionIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	private void vibrate(long time){
		Vibrator mVibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
		if(mVibrator.hasVibrator()){
			mVibrator.vibrate(time);
		}
	}


	/**
	 * Watch the proximity of the given stations through the bound location service
	 * @param pois stations to watch
	 */
	void startProximityAlerts(Set<TourOrPoi> pois) {
		// Any earlier connection is dropped first, so only one proximity watch runs at a time.
		this.unbindProximity();
		ProximityAlert poiAlert = new ProximityAlert(pois);
		poiAlert.setMinDistance(50);
		poiAlert.disable();
		poiAlert.setListener(this);
		connection = new ProximityServiceConnection(this, poiAlert);
		this.bindService(new Intent(this, LocalService.class),
				connection,
				Context.BIND_AUTO_CREATE);

	}

	/**
	 * Update displayed notification, build current state from GeoGame
	 * @param poi the currently active Station
	 */
	void updateForegroundNotification(TourOrPoi poi){
		if (poi != null){
			// The fixed id makes every update replace the same foreground notification.
			this.startForeground(34121,buildNotification(poi));
		}else{
			// A null station means there is nothing to show, so the notification is removed and
			// the service stops.
			this.stopForeground(true);
			this.stopSelf();
		}
	}

	/**
	 * Build notification depending on current game state
	 * @param poi the currently active Station
	 * @return built notification
	 */
	private Notification buildNotification(TourOrPoi poi){
		NotificationCompat.Builder builder = null;
		if (gameState.isStationStarted()) {
			builder = NotificationHelper.createNotificationBuilder(getApplicationContext(), R.drawable.ic_notify_geogame);
			builder.setContentTitle(game.getTitle())
					.setContentText(getString(R.string.Naechste_Station) + ": " + poi.getTitle())
					.setContentIntent(buildActionIntent(NotificationAction.OPEN_TOUR));
		}else if (gameState.isCurrentStationReached()){
			builder = NotificationHelper.createNotificationBuilder(getApplicationContext(), R.drawable.ic_notify_geogame_reached_station);
			builder.setContentTitle(poi.getTitle())
					.setContentText(getString(R.string.Zum_Quiz))
					.setContentIntent(buildActionIntent(NotificationAction.OPEN_STATION));
		}
		// setWhen(0) and the stop button apply to both the started and the reached variant.
		builder.setWhen(0)
				.addAction(R.drawable.ic_material_close_black, getString(R.string.Beenden), buildActionIntent(NotificationAction.STOP));
				return builder.build();
	}

	/**
	 * Start parent tour map for gameplay
	 */
	private void openTourDetails(){
		Intent intent = new Intent(this,DetailsTabActivity.class);
		intent.putExtra("ooi",game.getRelatedTour());
		intent.putExtra("startTabKey","map");
		intent.putExtra("start_game",true);
		intent.putExtra("game_id",gameId);
		// This is true only when the main activity is not running.
		intent.putExtra("launchedFromNotification", !MyApplication.isMainActivityRunning());

		// A service context needs NEW_TASK to start an activity. CLEAR_TOP reuses an existing
		// DetailsTabActivity in that task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * Start quiz station detail view for current station
	 */
	private void openStationDetails(){
		Intent intent = new Intent(this,DetailsTabActivity.class);
		intent.putExtra("ooi",gameState.getCurrentOoi());
		intent.putExtra("game_id",gameId);
		intent.putExtra("launchedFromNotification", !MyApplication.isMainActivityRunning());
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * Stop any bound location services used for station proximity checking
	 */
	private void unbindProximity(){
		if (connection != null){
			connection.unregister();
			connection = null;
		}
	}

	/**
	 * Release the game state and notify all {@link ConnectionStateListener}s of the disconnect
	 */
	protected void releaseGame(){
		// The order matters: stop watching, save a pause unless the quiz is done, tell the
		// listeners, then clear the fields. Listeners must register again after this.
		unbindProximity();
		if (gameState != null) {
			gameState.setServiceRunning(false);
			if (!gameState.isQuizDone()){
				gameState.pauseGame();
			}
		}

		for (ConnectionStateListener listener:listeners){
			if (listener != null){
				listener.onDisconnecting();
			}
		}
		this.listeners.clear();
		game = null;
		gameId = null;
		stationId = null;
		gameState = null;
	}

	/**
	 * Update state on proximity to destination
	 * @param poi nearest Poi
	 */
	@Override
	public void onPoiReached(TourOrPoi poi){
		// State changes before the notification is rebuilt, since buildNotification reads it.
		gameState.reachStation();
		vibrate(1500);
		updateForegroundNotification(poi);
		for (ConnectionStateListener listener:listeners){
			if (listener != null){
				listener.onUnbound();
			}
		}
	}

	/**
	 * Add Listener to be updated on connection availability
	 */
	public void addListener(ConnectionStateListener listener){
		// A listener that is already registered is not added twice.
		if (!listeners.contains(listener)){
			this.listeners.add(listener);
		}
	}

	/**
	 * Load state for the game with given ID
	 */
	protected void loadGame(String gameId){
		// Being started as well as bound keeps the service alive when clients unbind.
		startService(new Intent(this,GeoGamingService.class));
		// GeoGameResultHandler fills game, gameId and gameState, then calls advanceGame.
		AsyncRunner.executeWithResult(new GeoGameLoader(this,gameId),new GeoGameResultHandler(this, gameId));

	}

	public String getGameId() {
		return gameId;
	}

	/**
	 * Remove Listener from update list
	 */
	public void removeListener(ConnectionStateListener listener){
		this.listeners.remove(listener);
	}

	/**
	 * Advance the ongoing game to the next Station
	 */
	protected synchronized void advanceGame() {
		String prevStationId = null;
		boolean connecting = true;
		if (gameState.isQuizDone()){
			releaseGame();
			this.stopForeground(true);
			this.stopSelf();
		}else{
			this.stationId = gameState.getCurrentStationId();
			// With no current station, or with the current quiz answered, the game moves to the
			// next station. Otherwise the current station is resumed, and listeners are not sent
			// onConnecting.
			if (stationId == null || gameState.isQuizAnswered(this.stationId)){
				prevStationId = this.stationId;
				this.stationId = game.getNextStationId(prevStationId);
			}else{
				connecting = false;
			}

			// Fetches the single station by id. GeoGamingServiceCallback then starts proximity
			// alerts and the notification.
			CollectorRequest collectorRequest = new CollectorRequest(this);
			collectorRequest.setCallback(new GeoGamingServiceCallback(this,connecting));
			TourSearch search = new TourSearch();
			search.setSource(ObjectListSource.OBJECT_ID_LIST).setObjectIds(new String[] { this.stationId });
			collectorRequest.startRequest(search);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		this.listeners = new ArrayList<ConnectionStateListener>();
	}

	@Override
	public void onDestroy() {
		releaseGame();
		super.onDestroy();
	}

	/**
	 * Handle Notification button events
	 * @param intent containing the target game ID and button action
	 * @param flags system flags for this service
	 * @param startId id of this start request
	 * @return start mode given by the superclass
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		int result = super.onStartCommand(intent, flags, startId);
		if (intent != null && gameId != null
				&& intent.hasExtra("notification_action")){
			// valueOf throws on an unknown name. Names come from buildActionIntent.
			NotificationAction action = NotificationAction.valueOf(intent.getStringExtra("notification_action"));
			// Collapses the notification shade so the opened screen is visible.
			sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
			switch (action){
				case OPEN_TOUR:
					// Bound listeners are told about the event. Only with no listeners is an
					// activity opened.
					if(!listeners.isEmpty()) {
						for (ConnectionStateListener listener:listeners){
							if (listener != null){
								listener.onBound();
							}
						}
					} else {
						openTourDetails();
					}
					break;
				case OPEN_STATION:
					if(!listeners.isEmpty()) {
						for (ConnectionStateListener listener:listeners){
							if (listener != null){
								listener.onUnbound();
							}
						}
					}else{
						openStationDetails();
					}
					break;
				case STOP:
					releaseGame();
					this.stopForeground(true);
					this.stopSelf();
					// Returns before advanceGame because releaseGame has cleared gameState.
					return result;
			}
			advanceGame();
		}
		return result;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Returning true makes later binds call onRebind.
		return true;

	}
}
