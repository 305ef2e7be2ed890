/*
 * Base class for offline saves run from a Service. onPreExecute puts the service in the foreground
 * with an indeterminate notification under id 9. Subclasses report through updateProgress,
 * updateState or onProgress, which publish a snapshot that onProgressUpdate draws into that
 * notification and forwards to the listeners. onPostExecute and onCancelled both reach showResult.
 * It calls cancelWork, stops the service, removes notification 9 and delivers the result string
 * resource either as notification 10 or to the listeners.
 */
package de.mirorix.saveoffline;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.drasator.common.AsyncJob;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.framework.NotificationHelper;
import de.mirorix.util.FileUtils;

import java.util.List;
import java.util.Set;

public abstract class SaveOfflineTask<TParams> extends AsyncJob implements ProgressCallback<Void> {

	private String contentText;
	private long totalBytes;
	private float percent;

	private String title;
	private Service service;

	private NotificationCompat.Builder notificationBuilder;
	private NotificationManagerCompat notificationManager;

	private List<OfflineProgressListener> listeners;

	protected SaveOfflineTask(Service service, String title, List<OfflineProgressListener> eventListeners) {
		super();
		this.service = service;
		this.notificationManager = NotificationManagerCompat.from(service);
		this.title = title;
		this.listeners = eventListeners;
	}

	protected abstract Intent createIntent(Context context);

	protected abstract void cancelWork();

	protected void updateProgress(long totalBytes, float percent) {
		updateState(null, null, totalBytes, percent);
	}

	public void finish(Integer result) {
		showResult(result);
	}

	protected void broadcastSavedOffline(String filePath) {
		Intent intent = new Intent();
		intent.setAction("de.mirorix.intent.action.SAVED_OFFLINE");
		intent.putExtra("id", filePath);
		service.sendBroadcast(intent);
	}

	/**
	 * A null title or text keeps the previous value, so progress-only calls leave the labels as
	 * they are. The method is synchronized, so concurrent callers publish whole snapshots.
	 */
	protected synchronized void updateState(String title, String text, long totalBytes, float percent) {
		this.title = (title == null) ? this.title : title;
		this.contentText = (text == null) ? this.contentText : text;
		this.totalBytes = totalBytes;
		this.percent = percent;
		publishProgress(this.title, this.contentText, this.totalBytes, this.percent);
	}

	@Override
	public void onProgress(Void obj, int worked, int rest) {
		// 30 worked and 70 remaining give 30. When both are 0 the result is NaN, which is drawn as
		// indeterminate only while totalBytes is not positive.
		float progress = (float) worked / (worked + rest) * 100f;
		updateProgress(totalBytes, progress);
	}

	public abstract Set<String> getKeys();

	public void finishCancelled(Integer result) {
		showResult(result);
	}

	protected String getTitle() {
		return title;
	}

	protected void showResult(Integer result) {
		// Runs on every outcome, not only on cancellation.
		cancelWork();
		
		service.stopForeground(true);
		service.stopSelf();

		notificationManager.cancel(9);
		// A null result only stops the service and shows no message.
		if (result != null) {
			// With no listeners, the user gets a notification that opens the subclass intent;
			// otherwise only the listeners receive the text.
			if (listeners.size() == 0) {
				Intent i = createIntent(service);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				NotificationCompat.Builder builder = NotificationHelper
						.createNotificationBuilder(service, android.R.drawable.stat_sys_download_done)
						.setAutoCancel(true)
						.setContentTitle(service.getString(R.string.app_name))
						.setContentText(service.getString(result))
						.setContentIntent(PendingIntent.getActivity(service, 10, i, PendingIntent.FLAG_UPDATE_CURRENT));
				notificationManager.notify(10, builder.build());
			}
			else {
				for (OfflineProgressListener listener : listeners) {
					if (listener != null) {
						listener.onStatus(service.getString(result));
					}
				}
			}
		}
	}

	protected String getContentText() {
		return contentText;
	}

	protected long getTotalBytes() {
		return totalBytes;
	}

	protected float getPercent() {
		return percent;
	}

	@Override
	public boolean isCancelled2() {
		return isCancelled();
	}

	protected Service getService() {
		return service;
	}

	@Override
	public void onCancelled(Object result) {
		finishCancelled((Integer) result);
	}

	@Override
	public void onPostExecute(Object result) {
		finish((Integer) result);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onPreExecute() {
		notificationBuilder = NotificationHelper
				.createNotificationBuilder(service, android.R.drawable.stat_sys_download)
				.setContentTitle(title)
				.setContentInfo("");

		notificationBuilder.setProgress(100, 0, true);
		notificationBuilder.setTicker(title);

		// Tapping the running notification opens SaveOfflineActivity.
		Intent notificationIntent = new Intent(service, SaveOfflineActivity.class);
		notificationBuilder.setContentIntent(PendingIntent.getActivity(service, 9, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT));

		service.startForeground(9, notificationBuilder.build());
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		// Updates that arrive after cancellation or outside RUNNING are dropped.
		if (isCancelled() || getStatus() != AsyncTask.Status.RUNNING) {
			return;
		}
		
		String title = (String) values[0];
		String text = (String) values[1];
		long totalBytes = (Long) values[2];
		float percent = (Float) values[3];

		// A NaN percent with a known size is not indeterminate and shows 0%, since Math.round(NaN)
		// is 0.
		boolean isIndeterminate = Float.isNaN(percent) && totalBytes <= 0;
		boolean displayFileSize = !isIndeterminate && totalBytes > 0;

		notificationBuilder.setContentTitle(title);

		// A non-empty text replaces the size line.
		if (text != null && !text.isEmpty()) {
			notificationBuilder.setContentText(text);
			displayFileSize = false;
		}

		if (isIndeterminate) {
			notificationBuilder.setContentInfo("");
			notificationBuilder.setProgress(100, 0, true);
		}
		else {
			notificationBuilder.setContentInfo(Math.round(percent) + "%");
			notificationBuilder.setProgress(100, Math.round(percent), false);
			if (displayFileSize) {
				// Bytes done are estimated from the percent: 25% of 2,000,000 gives 500,000.
				long worked = Math.round(totalBytes * (percent / 100.0));
				notificationBuilder.setContentText(FileUtils.formatFileSize(worked) + " / " + FileUtils.formatFileSize(totalBytes));
			}
		}

		notificationManager.notify(9, notificationBuilder.build());

		for (OfflineProgressListener listener : listeners) {
			if (listener != null) {
				listener.onProgress(title, text, totalBytes, percent);
			}
		}
	}
}
