/*
 * Downloads a list of files one after another as a background job, driven by a progress dialog
 * with Cancel and, when pausable, Pause buttons. downloadFiles publishes type 0 progress when each
 * file starts and type 1 progress with the bytes written, and onProgressUpdate turns these into
 * dialog text and byte counts. A finished run passes its message to showResult. A cancel goes to
 * onCancelled instead, which removes a partial file; after a pause it also stores currentIndex and
 * posts a resume notification. Both paths notify the complete listener and show a toast.
 */
package de.mirorix.saveoffline;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.Toast;

import com.drasator.common.AsyncJob;

import de.mirorix.activities.BaseActivity;
import de.mirorix.activities.MainActivity;
import de.mirorix.alpregio.Emsland.R;
import de.mirorix.application.AppConfig2;
import de.mirorix.application.ConnectionHelper;
import de.mirorix.application.ExternalStorageDirectories;
import de.mirorix.application.MyApplication;
import de.mirorix.application.Services;
import de.mirorix.framework.NotificationHelper;
import de.mirorix.util.DownloadProgressDialog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads each OfflineFileName in turn into the file it creates, showing a DownloadProgressDialog. When
 * pausable, the index to resume from is kept in the download settings.
 */
public class OfflineFilesDownloadTask extends AsyncJob {
	private BaseActivity activity;
	private boolean pausable;
	private OnSuccessListener successListener;
	private OnCompleteListener completeListener;
	private DownloadProgressDialog progressDialog;
	/**
	 * The file being written. It is set to null once finished, so the cancel and failure cleanup
	 * deletes only a partial file.
	 */
	private File outputFile;
	/**
	 * Index of the file in progress; after a pause, this is the index stored for resuming.
	 */
	private int currentIndex;
	/** The summary of a run of several files in which none failed; showResult counts it as success. */
	private String allFilesText;
	
	/**
	 * Set before cancelling by pause and PauseClickListener; onCancelled reads it to tell a pause
	 * from an abort.
	 */
	boolean pauseRequested = false;
	
	
	
	public OfflineFilesDownloadTask(BaseActivity activityParam, boolean pausableParam) {
		this.activity = activityParam;
		this.pausable = pausableParam;
	}
	
	/**
	 * Opens a GET connection and follows 301/302 redirects manually.
	 */
	private static HttpURLConnection openConnection(URL url, Context context) {
		HttpURLConnection urlConnection = null;
		if (url != null) {
			try {
				do {
					urlConnection = (HttpURLConnection) url.openConnection();
					
					urlConnection.setInstanceFollowRedirects(false);
					urlConnection.setRequestMethod("GET");
					urlConnection.setDoInput(true);
					urlConnection.setUseCaches(false);
			        
			        ConnectionHelper.applyTlsSocketFactory(context, urlConnection);
			        
			        boolean doRedirect = false;
			        // getResponseCode sends the request, so each pass is one round trip; only 301
			        // and 302 loop again, with the TLS factory reapplied.
			        switch (urlConnection.getResponseCode()) {
			            case HttpURLConnection.HTTP_MOVED_PERM:
			            case HttpURLConnection.HTTP_MOVED_TEMP:
			                doRedirect = true;
			                String location = urlConnection.getHeaderField("Location");
			                URL base = new URL(url, location);
			                url = new URL(base.toExternalForm());
			                urlConnection.disconnect();
			                break;
			        }
			        if (!doRedirect) {
			            break;
			        }
			        
			    } while (true);
			        

			}
			catch (IOException e) {
				// Errors are only logged; the caller still gets urlConnection, which is null if
				// the first openConnection threw.
				e.printStackTrace();
			}
		}		
		return urlConnection;
	}
	
	private void notifySuccessListener() {
		if (successListener != null) {
			successListener.onSuccess();
		}
	}
	
	private void notifyCompleteListener() {
		if (completeListener != null) {
			completeListener.onComplete();
		}
	}
	
	
    protected String downloadFiles(OfflineFileName... offlineFileNames) {
		if (!ExternalStorageDirectories.isExternalStorageMounted()) {
			return MyApplication.getResourceString(R.string.Download_fehlgeschlagen__Es_konnte_keine_SD_Karte_gefunden_werden_);
		}
		// A pausable run resumes from the stored index; for example, a stored 3 skips the first
		// three files.
		currentIndex = pausable ? Services.getDownloadPreferences().getDownloadPaused() : 0; 
		
		int failedCount = 0;
	    while (currentIndex < offlineFileNames.length && !isCancelled()) {

			// File numbers are 1-based: the first of 5 files publishes 0, 1, 5.
			publishProgress(0, currentIndex + 1, offlineFileNames.length);
			OfflineFileName fileName = offlineFileNames[currentIndex];

			HttpURLConnection httpURLConnection = null;
			try {
				outputFile = fileName.createFile(activity);

				// When createFile returns null, the entry is skipped without counting as a
				// failure.
				if (outputFile != null) {
					httpURLConnection = 
						OfflineFilesDownloadTask.openConnection(
								fileName.toUrl(), 
								activity
							);
			        if (httpURLConnection != null) {

			            // getContentLength gives -1 when the length is unknown, which passes the
			            // space check below.
			            long l = httpURLConnection.getContentLength();
		    			progressDialog.setTotalBytes(l);
		    			String sdPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		    			// Failing this check ends the whole run; showResult then deletes the
		    			// created outputFile, since the message is not a success.
		    			if (StorageUtils.getAvailableBytes(sdPath) < l) {
		    				httpURLConnection.disconnect();
		    				return MyApplication.getResourceString(R.string.Download_fehlgeschlagen__Nicht_genuegend_Speicherplatz_auf_der_SD_Karte_);
		    			}
		    			BufferedInputStream bis = new BufferedInputStream(httpURLConnection.getInputStream());
		    			try {
		    				FileOutputStream fos = new FileOutputStream(outputFile);
		    				BufferedOutputStream bos = new BufferedOutputStream(fos, 1024);
		    				try {
		    					long sum = 0;
		    					byte[] buffer = new byte[1024];
		    					int bytesread = 0;
		    					// Cancellation is checked once per 1024-byte buffer.
		    					while (((bytesread = bis.read(buffer, 0, 1024)) >= 0) && !isCancelled()) {
		    						bos.write(buffer, 0, bytesread);
		    						sum += bytesread;
		    						publishProgress(1, sum);
		    					}
		    				}
		    				finally {
		    					bos.close();
		    				}
		    			}
		    			finally {
		    				bis.close();
		    			}
		    			httpURLConnection.disconnect();
			        }
				}
				
				// Breaking here leaves outputFile set and currentIndex unincremented, so
				// onCancelled deletes the partial file and a pause stores this file's index.
				if (isCancelled()) {
					break;
				}
				// Marks the file as complete, so no later cleanup deletes it.
				outputFile = null;
			}
			catch (IOException e) {
				if (httpURLConnection != null) {
					httpURLConnection.disconnect();
				}
				if (outputFile != null) {
					outputFile.delete();
				}
				e.printStackTrace();
				failedCount++;
			}
			
			currentIndex++;
		}
		
		String resultString = null;
		// One file gets a plain success or failure text. Several files get a count, for example 5
		// files with 1 failed gives "4 of 5". showResult treats the success string and the
		// summary with no failed file as success.
		if (offlineFileNames.length == 1) {
			resultString = (failedCount > 0) ? MyApplication.getResourceString(R.string.Download_fehlgeschlagen_) : MyApplication.getResourceString(R.string.Download_erfolgreich_);
		}
		else {
			int successCount = offlineFileNames.length - failedCount;
			allFilesText = String.format(MyApplication.getResourceString(R.string._d_von__d_Dateien_erfolgreich_heruntergeladen_), offlineFileNames.length, offlineFileNames.length);
			resultString = String.format(MyApplication.getResourceString(R.string._d_von__d_Dateien_erfolgreich_heruntergeladen_), successCount, offlineFileNames.length);
		}
	    return resultString;
	}
    
    /**
     * Has the same effect as the Pause button.
     */
    public void pause() {
    	pauseRequested = true;
    	cancel(false);
    }
    
	public void setCompleteListener(OnCompleteListener completeListener) {
		this.completeListener = completeListener;
	}
	
	public void setSuccessListener(OnSuccessListener successListener) {
		this.successListener = successListener;
	}


    protected void showResult(String resultString) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// Any other result deletes a failed last outputFile and keeps the stored pause index.
		if (resultString.equals(MyApplication.getResourceString(R.string.Download_erfolgreich_)) || resultString.equals(allFilesText)) {
			// Only a pausable run stored an index, so only a pausable run clears it.
			if (pausable) {
				Services.getDownloadPreferences().clearDownloadPaused();
			}
			notifySuccessListener();
		}
		else {
			if (outputFile != null) {
				outputFile.delete();
			}
		}
		notifyCompleteListener();
		Toast.makeText(activity, resultString, Toast.LENGTH_LONG).show();
	}
	
	
	@Override
	protected Object doInBackground(Object[] params) {
	    return downloadFiles((OfflineFileName[]) params);
	}


	@Override
	protected void onCancelled() {
		// The dialog is dismissed only while the activity is active.
		if (activity.isActive() && progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		if (outputFile != null) {
			outputFile.delete();
		}
		int messageId;
		// A pause on a non-pausable task is reported as an abort and stores nothing.
		if (pausable && pauseRequested) {
			// Stores the interrupted file's index; for example, 2 while the third file was
			// loading. The next pausable run downloads that file again from its start.
			Services.getDownloadPreferences().setDownloadPaused(currentIndex);
			NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
			Intent i = new Intent(activity, MainActivity.class);
			i.putExtra("DownloadPaused", currentIndex);

			int stringId;
			// Both guides give the media title, audio alone gives the audio title, and any other
			// case gives the video title.
			if (AppConfig2.isAudioguideIncluded() && AppConfig2.isVideoguideIncluded()) {
				stringId = R.string.Zusaetzliche_Medieninhalte;
			}
			else if (AppConfig2.isAudioguideIncluded()) {
				stringId = R.string.Zusaetzliche_Audioinhalte;
			}
			else {
				stringId = R.string.Zusaetzliche_Videoinhalte;
			}

			Notification notification = NotificationHelper.createNotificationBuilder(activity.getApplicationContext(), R.drawable.ic_notify_download)
					.setDefaults(Notification.DEFAULT_ALL)
					.setAutoCancel(true)
					.setContentTitle(MyApplication.getResourceString(stringId))
					.setContentText(MyApplication.getResourceString(R.string.Download_unterbrochen___Jetzt_fortsetzen___))
					.setContentIntent(PendingIntent.getActivity(activity, 0, i, PendingIntent.FLAG_UPDATE_CURRENT))
					.build();
			
			
			// Integer.valueOf(n).hashCode() equals n, so the notification id is the resume index
			// itself.
			manager.notify(Integer.valueOf(currentIndex).hashCode(), notification);
			
			messageId = R.string.Download_pausiert_;
		}
		else {
			messageId = R.string.Download_abgebrochen_;
		}
		notifyCompleteListener();
		Toast.makeText(activity, messageId, Toast.LENGTH_LONG).show();
	}


	@Override
	protected void onPostExecute(Object result) {
		showResult((String) result);
	}


	@Override
	protected void onPreExecute() {
		// Created before doInBackground runs, because downloadFiles calls setTotalBytes on it.
		progressDialog = new DownloadProgressDialog(activity, MyApplication.getResourceString(R.string.Datei_wird_heruntergeladen___), false);

		if (pausable) {
			progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, MyApplication.getResourceString(R.string.Pause),
					new PauseClickListener(this));
		}

		progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, MyApplication.getResourceString(R.string.Abbrechen),
				new CancelClickListener(this));

		progressDialog.show();
	}


	@Override
	protected void onProgressUpdate(Object... values) {
		// Type 0 resets the dialog and shows "file x of y" only when there is more than one file;
		// type 1 sets the byte count; other types are ignored.
		int type = (Integer) values[0];
		switch(type) {
		    case 0:
	        	progressDialog.reset();
	        	Integer currentFile = (Integer) values[1];
	        	Integer totalFiles = (Integer) values[2];
	        	if (totalFiles > 1) {
	        	    progressDialog.getMessageView().setText(
	        	    		MyApplication.getResourceString(R.string.Datei_) +
	        	    		currentFile.toString() +
	        	    		MyApplication.getResourceString(R.string._von_) +
	        	    		totalFiles.toString() +
	        	    		MyApplication.getResourceString(R.string._wird_heruntergeladen___));
	        	}
	        	break;
	        case 1:
	        	progressDialog.setCurrentBytes((Long) values[1], 1);
	        	break;
	        default:
	        	break;
	        	
		}
	}
}
