/*
 * Works out which legacy data conversions are still pending, using search preferences and app
 * configuration. It then runs them in a ConversionTask that onStartCommand starts. On a fresh
 * install startConversion only marks all five conversions as done. Otherwise it starts the service
 * with one boolean extra per conversion, but only when at least one is pending. Bound clients
 * reach the service through CompatibilityBinder, can set a ConversionListener, and can poll
 * isConversionRunning.
 */
package de.mirorix.api;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;

import de.mirorix.activities.BaseActivity;
import de.mirorix.application.AppConfig2;
import de.mirorix.application.MyApplication;
import de.mirorix.application.Services;
import de.mirorix.util.DebugLog;

public class CompatibilityService extends Service
{
	private final CompatibilityBinder binder = new CompatibilityBinder(this);
	private com.drasator.common.AsyncJob<Boolean, Void, Void> conversionTask;
	ConversionListener listener;
	
	/**
	 * Marking every flag done means later calls to buildConversionBundle return null.
	 */
	public static void startConversion(BaseActivity activity, boolean appIsVirgin)
	{
		if (appIsVirgin)
		{
			Services.getSearchPreferences().setLoadedCompatibility(true);
			Services.getSearchPreferences().setConvertedPlannedTours(true);
			Services.getSearchPreferences().setConvertedRecordedTours(true);
			Services.getSearchPreferences().setConvertedOfflineCacheFiles(true);
			Services.getSearchPreferences().setReImportedRecordedTours(true);
			DebugLog.debug(LegacyDataMigrator.class, "Compatibility: app is virgin -> skip conversion");
		}
		else
		{
			Bundle extras = buildConversionBundle();
			if (extras != null)
			{
				Intent intent = new Intent(activity, CompatibilityService.class);
				intent.setAction("de.mirorix.intent.action.APPLY_CONVERSION");
				intent.putExtras(extras);
				activity.startService(intent);
			}
		}
	}

	/**
	 * A conversion is pending while its done flag is false. For planned tours, tracks and cache,
	 * the feature must also be included, and the cache conversion also needs a "saveOfflineSet"
	 * file. The method returns null when nothing is pending, and ConversionTask reuses it
	 * afterwards to check whether anything remains.
	 */
	static Bundle buildConversionBundle()
	{
		boolean shouldConvertFavs = !Services.getSearchPreferences().isLoadedCompatibility();
		boolean shouldConvertPlannedTours = AppConfig2.hasTourPlanner() && !Services.getSearchPreferences().isConvertedPlannedTours();
		boolean shouldConvertTracks = AppConfig2.hasTrackRecorder() && !Services.getSearchPreferences().isConvertedRecordedTours();
		boolean shouldConvertCache = AppConfig2.getOptionsProvider().isOfflineFunctionalityIncluded() && MyApplication.getAppContext().getFileStreamPath("saveOfflineSet").exists() && !Services.getSearchPreferences().isConvertedOfflineCacheFiles();
		boolean shouldReImportTracks = AppConfig2.hasTrackRecorder() && !Services.getSearchPreferences().isReImportedRecordedTours();
		DebugLog.debug(LegacyDataMigrator.class, "Compatibility: shouldConvertFavs==" + shouldConvertFavs
				+ ", shouldConvertPlannedTours==" + shouldConvertPlannedTours
				+ ", shouldConvertTracks==" + shouldConvertTracks
				+ ", shouldConvertCache==" + shouldConvertCache
				+ ", shouldReImportTracks==" + shouldReImportTracks);
		
		Bundle extras;
		if (shouldConvertFavs || shouldConvertPlannedTours || shouldConvertTracks || shouldConvertCache || shouldReImportTracks)
		{
			extras = new Bundle();
			extras.putBoolean("convert_favs", shouldConvertFavs);
			extras.putBoolean("convert_planned_tours", shouldConvertPlannedTours);
			extras.putBoolean("convert_tracks", shouldConvertTracks);
			extras.putBoolean("convert_cache", shouldConvertCache);
			extras.putBoolean("re_import_tracks", shouldReImportTracks);
		}
		else
		{
			extras = null;
		}
		return extras;
	}
	
	public void setListener(ConversionListener listener)
	{
		this.listener = listener;
	}

	/**
	 * A task that has finished or was never started counts as not running.
	 */
	public boolean isConversionRunning()
	{
		return conversionTask != null && conversionTask.getStatus() == AsyncTask.Status.RUNNING;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return binder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// Intents with no action or a different action start nothing and call no stopSelf.
		if (intent.getAction() != null)
		{
			if (intent.getAction().equals("de.mirorix.intent.action.APPLY_CONVERSION"))
			{
				// A start request that arrives while a conversion is running is ignored, and its
				// extras are dropped.
				if (!isConversionRunning())
				{
					boolean shouldConvertFavs = intent.getBooleanExtra("convert_favs", false);
					boolean shouldConvertPlannedTours = intent.getBooleanExtra("convert_planned_tours", false);
					boolean shouldConvertTracks = intent.getBooleanExtra("convert_tracks", false);
					boolean shouldConvertCache = intent.getBooleanExtra("convert_cache", false);
					boolean shouldReImportTracks = intent.getBooleanExtra("re_import_tracks", false);
					if (!(shouldConvertFavs || shouldConvertPlannedTours || shouldConvertTracks || shouldConvertCache || shouldReImportTracks))
					{
						// nothing to be done let's stop immediately
						stopSelf();
					}
					else
					{
						// start conversion as a background task
						conversionTask = new ConversionTask(this);
						// The order of this array must match the indices that runConversions
						// reads.
						conversionTask.runOnPool(new Boolean[]{shouldConvertFavs, shouldConvertPlannedTours, shouldConvertTracks, shouldConvertCache, shouldReImportTracks});
					}
				}
			}
		}
		// START_NOT_STICKY means Android does not restart the service after killing it.
		return START_NOT_STICKY;
	}
}
