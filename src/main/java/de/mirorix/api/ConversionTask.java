/*
 * Runs the pending legacy data conversions for CompatibilityService in doInBackground. While it
 * runs, the service stays in the foreground with a progress notification. Each Boolean parameter
 * at a fixed index selects one migration, and its preference flag is set afterwards so it is not
 * offered again. When the task is done it stops the service. If conversions are still pending and
 * free space is short, it shows a notification unless the listener takes care of it.
 */
package de.mirorix.api;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.support.v4.app.NotificationCompat.BigTextStyle;
import android.support.v4.app.NotificationManagerCompat;

import de.mirorix.activities.MainActivity;
import de.mirorix.alpregio.Emsland.R;
import de.mirorix.application.Services;
import de.mirorix.framework.NotificationHelper;
import de.mirorix.util.FileUtils;

import java.util.Locale;

class ConversionTask extends com.drasator.common.AsyncJob<Boolean, Void, Void>
{
	final CompatibilityService service;

	ConversionTask(CompatibilityService service)
	{
		this.service = service;
	}

	/**
	 * The indices are 0 favorites, 1 planned tours, 2 tracks, 3 cache files and 4 re-import. The
	 * track flag is set only when migrateOfflineTracks returns true, so a failed track run stays
	 * pending. The other flags are set whatever the migration did.
	 */
	protected Void runConversions(Boolean... params)
	{
		if (params[0])
		{
			LegacyDataMigrator.migrateOldFavorites(service);
			Services.getSearchPreferences().setLoadedCompatibility(true);
		}
		if (params[1])
		{
			LegacyDataMigrator.migratePlannedTours(service);
			Services.getSearchPreferences().setConvertedPlannedTours(true);
		}
		if (params[2])
		{
			if (LegacyDataMigrator.migrateOfflineTracks(service))
			{
				Services.getSearchPreferences().setConvertedRecordedTours(true);
			}
		}
		if (params[3])
		{
			LegacyDataMigrator.migrateOoiCacheFiles(service);
			Services.getSearchPreferences().setConvertedOfflineCacheFiles(true);
		}
		if(params[4])
		{
			LegacyDataMigrator.reimportGpxTracks(service);
			Services.getSearchPreferences().setReImportedRecordedTours(true);
		}
		return null;
	}

	protected void showStorageNotification(Void result)
	{
		// stopForeground(true) also removes the progress notification.
		service.stopForeground(true);
		service.stopSelf();
		boolean stopChain = false;
		long cacheMemoryBytes;
		String missingSpaceText = null;
		String notificationTitle = null;

		// conversions still pending: check whether the storage is too small
		if (CompatibilityService.buildConversionBundle() != null && !LegacyDataMigrator.hasFreeSpace(cacheMemoryBytes = LegacyDataMigrator.estimateCacheSize()))
		{
			notificationTitle = service.getString(R.string.Zu_wenig_Speicherplatz);
			missingSpaceText = String.format(Locale.GERMAN, service.getString(R.string.Clear_Storage_Hint),
					FileUtils.formatFileSize(cacheMemoryBytes));
		}

		if (service.listener != null)
		{
			// The listener is called even when title and message are both null. Returning true
			// suppresses the system notification.
			stopChain = service.listener.confirmNotification(notificationTitle, missingSpaceText);
		}

		if (!stopChain && notificationTitle != null && missingSpaceText != null)
		{
			Intent mainActivityIntent = new Intent(service, MainActivity.class);
			PendingIntent pendingIntent = PendingIntent.getActivity(service, 240512, mainActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			NotificationManagerCompat notificationManager = NotificationManagerCompat.from(service);
			// This reuses the progress notification's id and request code, so the storage notice
			// takes that notification's slot.
			notificationManager.notify(240511, NotificationHelper
					.createNotificationBuilder(service.getApplicationContext(), R.drawable.ic_notify_database).setDefaults(Notification.DEFAULT_ALL)
					.setWhen(System.currentTimeMillis()).setAutoCancel(true).setContentTitle(notificationTitle)
					.setStyle(new BigTextStyle().bigText(missingSpaceText)).setContentIntent(pendingIntent).build());
		}
	}

	@Override
	protected Void doInBackground(Boolean... params)
	{
		return runConversions(params);
	}

	@Override
	protected void onPostExecute(Void result)
	{
		showStorageNotification(result);
	}

	@Override
	protected void onPreExecute()
	{
		// The listener is told before the foreground notification is posted.
		if (service.listener != null)
		{
			service.listener.onConversionStarted();
		}
		Intent mainActivityIntent = new Intent(service, MainActivity.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(service, 240512, mainActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		service.startForeground(
				240511,
				NotificationHelper.createNotificationBuilder(service, R.drawable.ic_notify_database).setContentTitle(service.getString(R.string.app_name))
						.setContentText(service.getString(R.string.Datenstruktur_wird_optimiert_)).setContentIntent(pendingIntent).build());
	}
}
