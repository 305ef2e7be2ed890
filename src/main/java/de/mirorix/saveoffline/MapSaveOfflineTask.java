/*
 * Saves a map region for offline use as a background job run under a service. downloadMap stops
 * early when downloads are disallowed, a bound is NaN, storage is missing, space is short or the
 * offline quota is reached. Each time it cancels and returns a string resource id. Otherwise it
 * reports the estimated size, runs the tile downloader with this task as the progress callback and
 * broadcasts the map id. SaveOfflineTask.showResult later calls cancelWork and shows the returned
 * message.
 */
package de.mirorix.saveoffline;

import android.app.Service;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.maps.model.CameraPosition;

import de.mirorix.activities.GMapActivity;
import de.mirorix.alpregio.Emsland.R;
import de.mirorix.application.AppConfig2;
import de.mirorix.application.Services;
import de.mirorix.maps.MapLayer;
import de.mirorix.maps.MapSource;
import de.mirorix.maps.MapLayerManager;
import de.mirorix.tracing.AspectTracker;
import de.mirorix.tracing.AspectX;
import de.mirorix.util.DebugLog;
import de.mirorix.util.NetworkUtils;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MapSaveOfflineTask extends SaveOfflineTask {

	private CameraPosition cameraPosition;

	private List<MapSource> mapLayers;

	private MapOfflineJob mapDownloader;

	protected MapSaveOfflineTask(Service service, List<OfflineProgressListener> eventListeners) {
		super(
				service, 
				service.getString(R.string.Karte).concat(" ").concat(service.getString(R.string.wird_offline_gespeichert)), 
				eventListeners
			);
	}

	@Override
	protected Intent createIntent(Context context) {
		// Builds the intent behind the result notification. Extras are added only when set, so a
		// download refused before its params were read carries neither.
		Intent i = new Intent(context, GMapActivity.class);
		if (mapLayers != null) {
			i.putExtra("map_layer_names", MapLayer.toNameArray(mapLayers));
		}
		if (cameraPosition != null) {
			i.putExtra("map_camera_position", cameraPosition);
		}
		return i;
	}

	@Override
	protected void cancelWork() {
		if (mapDownloader != null) {
			mapDownloader.cancel();
		}
	}

	protected Integer downloadMap(Object... params) {
		Integer result = null;
		
		// The message depends on the state: offline mode on while a network is connected or
		// connecting means downloads are switched off; anything else is reported as a connection
		// failure.
		if (!AppConfig2.getOptionsProvider().isDownloadAllowed()) {
			DebugLog.info(getClass(), "No network available");
			cancel(false);
			result = Services.getViewPreferences().isOfflineModeEnabled() && NetworkUtils.isConnectedOrConnecting()
					? R.string.Der_Download_von_Karten_ist_deaktiviert_
					: R.string.Download_fehlgeschlagen__Bitte_ueberpruefen_Sie_Ihre_Internetverbindung;
			return result;
		}


		// Params order: map id, camera position, output path, then the west, south, east and north
		// bounds as Double. Unboxing a null bound throws.
		String mapId = (String) params[0];
		cameraPosition = (CameraPosition) params[1];
		String output = (String) params[2];
		double westLongitude = (Double) params[3];
		double southLatitude = (Double) params[4];
		double eastLongitude = (Double) params[5];
		double northLatitude = (Double) params[6];

		// Any NaN bound removes the output file and fails before the downloader is created.
		if (!isCancelled() && 
				(Double.isNaN(westLongitude) || Double.isNaN(southLatitude) ||
						Double.isNaN(eastLongitude) || Double.isNaN(northLatitude))) {
			File f = new File(output);
			f.delete();
			cancel(false);
			return R.string.Download_fehlgeschlagen_;
		}

		mapLayers = MapLayerManager.getInstance().getLayers();
		mapDownloader = new MapOfflineJob(getService(), mapId, cameraPosition, mapLayers);
		mapDownloader.prepare();

		if (!isCancelled() && !mapDownloader.isStorageAvailable()) {
			File f = new File(output);
			f.delete();
			cancel(false);
			return R.string.Download_fehlgeschlagen__Es_konnte_keine_SD_Karte_gefunden_werden_;
		}

		mapDownloader.registerUrl(output);
		mapDownloader.collectTilesInBox(mapLayers, westLongitude, southLatitude, eastLongitude, northLatitude);

		// Once tiles are collected, failures call cleanUp instead of deleting only the output
		// file.
		if (!isCancelled() && !mapDownloader.hasEnoughSpace()) {
			mapDownloader.cleanUp();
			cancel(false);
			return R.string.Download_fehlgeschlagen__Nicht_genuegend_Speicherplatz_auf_der_SD_Karte_;
		}

		StorageMenuBuilder storageMenuBuilder = new StorageMenuBuilder(getService());
		long estimatedSize = mapDownloader.estimatedSize();
		if (!isCancelled() && !storageMenuBuilder.hasSpaceFor(estimatedSize)) {
			mapDownloader.cleanUp();
			cancel(false);
			return R.string.Maximale_Offline_Speichermenge_erreicht_;
		}
		
		// Reports the estimated total with 0 percent, so the notification can show sizes before
		// any progress arrives.
		updateProgress(estimatedSize, 0.0f);

		if (!isCancelled()) {
			AspectTracker.getInstance().trackAspect(AspectX.MAP_OFFLINE);
			mapDownloader.execute(this);
		}
		else {
			mapDownloader.cleanUp();
		}

		// A cancel during execute leaves result null, so showResult posts no message.
		if (!isCancelled()) {
			broadcastSavedOffline(mapId);
			result = R.string.Download_erfolgreich_;
		}
		
		return result;
	}

	@Override
	public Set<String> getKeys() {
		Set<String> keys = new HashSet<String>();
		keys.add(mapDownloader.getName());
		return keys;
	}

	@Override
	protected Object doInBackground(Object[] params) {
	    return downloadMap(params);
	}
}
