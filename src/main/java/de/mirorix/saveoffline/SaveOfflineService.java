/*
 * Runs at most one offline download at a time and reports it to registered progress listeners.
 * Clients reach it through the binder, and start commands carry extras that either cancel the
 * current task or start a new one. A content download becomes an OfflineDownloadTask over the
 * passed Ooi array, and a map download becomes a MapSaveOfflineTask with the camera position,
 * snapshot alias and bounding box. The getTask* accessors expose the current task's state and fall
 * back to null or zero when no task exists.
 */
package de.mirorix.saveoffline;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.Parcelable;
import android.widget.Toast;

import com.google.android.gms.maps.model.CameraPosition;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.objects.Ooi;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class SaveOfflineService extends Service {

	private final IBinder binder = new SaveOfflineBinder(this);

	private SaveOfflineTask<?> currentTask;

	/**
	 * Created in onCreate. This same list instance is handed to every new task, so clients added
	 * or removed later are in the list the task holds.
	 */
	private List<OfflineProgressListener> clients;

	public void addClient(OfflineProgressListener client) {
		if (!clients.contains(client)) {
			clients.add(client);
		}
	}

	/**
	 * A task that is pending or finished counts as not running, so a new download may replace it.
	 */
	protected boolean isTaskRunning() {
		return currentTask != null && currentTask.getStatus() == AsyncTask.Status.RUNNING;
	}

	public Set<String> getTaskFiles() {
		if (isTaskRunning()) {
			return currentTask.getKeys();
		}
		return null;
	}

	public void removeClient(OfflineProgressListener client) {
		clients.remove(client);
	}

	/**
	 * cancel(false) does not interrupt work already under way. currentTask is cleared so
	 * isTaskRunning turns false right away. Every non-null client then gets onStatus, which for
	 * SaveOfflineActivity finishes the screen.
	 */
	protected void cancelDownload() {
		if (currentTask != null) {
			currentTask.cancel(false);
		}
		stopForeground(true);
		currentTask = null;
		if (clients.size() > 0) {
			String message = getString(R.string.Download_abgebrochen_);
			for (OfflineProgressListener client:clients) {
				if (client != null) {
					client.onStatus(message);
				}
			}
		}
	}

	protected String getTaskTitle() {
		return currentTask != null ? currentTask.getTitle() : null;
	}

	protected String getTaskMessage() {
		return currentTask != null ? currentTask.getContentText() : null;
	}

	protected long getTaskTotalBytes() {
		return currentTask != null ? currentTask.getTotalBytes() : 0;
	}

	protected float getTaskProgress() {
		return currentTask != null ? currentTask.getPercent() : 0;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		clients = new ArrayList<OfflineProgressListener>();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The cancel flag is checked first, so it wins over any download_mode extra in the same
		// intent.
		if (intent.getBooleanExtra("cancel", false)) {
			cancelDownload();
		} else if (intent.hasExtra("download_mode")) {
			if (!isTaskRunning()) {
				DownloadMode downloadMode = (DownloadMode) intent.getSerializableExtra("download_mode");
				switch (downloadMode) {
					case DOWNLOAD_CONTENT:
						Parcelable[] rawOois = intent.getParcelableArrayExtra("ooi_array");
						Ooi[] ois = new Ooi[rawOois.length];
						for (int i = 0; i < rawOois.length; ++i) {
							ois[i] = (Ooi) rawOois[i];
						}
						currentTask = new OfflineDownloadTask(this, clients,
								intent.getBooleanExtra("consider_user_map_selection", false));
						((OfflineDownloadTask) currentTask).runOnPool(ois);
						break;
					case DOWNLOAD_MAP:
						String mapId = intent.getStringExtra("id");
						CameraPosition mapCenter = intent.getParcelableExtra("map_camera_position");
						String alias = intent.getStringExtra("snapshot");
						// If a bound is missing from the intent, it arrives as NaN instead of a
						// default coordinate.
						double north = intent.getDoubleExtra("north", Double.NaN);
						double west = intent.getDoubleExtra("west", Double.NaN);
						double east = intent.getDoubleExtra("east", Double.NaN);
						double south = intent.getDoubleExtra("south", Double.NaN);
						currentTask = new MapSaveOfflineTask(this, clients);
						((MapSaveOfflineTask) currentTask)
								.runOnPool(mapId, mapCenter, alias,
										Double.valueOf(north), Double.valueOf(west),
										Double.valueOf(east), Double.valueOf(south));
						break;
				}

			} else {
				Toast.makeText(this, R.string.Es_laeuft_bereits_ein_Download_bitte__,
						Toast.LENGTH_LONG).show();
			}
		}
		// START_NOT_STICKY: the system does not recreate the service with a null intent after
		// killing it.
		return Service.START_NOT_STICKY;
	}

}
