/*
 * Shows the progress of the save-offline download as a screen that ignores touches outside it. It
 * binds to SaveOfflineService in onResume and unbinds in onPause, handing a
 * SaveOfflineServiceConnection built in onCreate to both calls. onProgress fills the title, bar,
 * percent and message views, and onStatus shows a toast and finishes the screen. The two buttons
 * either cancel the download in the service or just close the screen.
 */
package de.mirorix.saveoffline;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.util.FileUtils;

public class SaveOfflineActivity extends AppCompatActivity
		implements
			View.OnClickListener,
			OfflineProgressListener {

	ViewGroup rootLayout;
	private TextView titleView;
	private ProgressBar progressBar;
	private TextView messageView;
	private TextView percentView;
	private Button cancelButton;
	private Button hideButton;
	private ServiceConnection serviceConnection;
	SaveOfflineService service;

	@Override
	public void onStatus(String message) {
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * The bar is indeterminate only when totalBytes <= 0 and percent is NaN; with totalBytes <= 0
	 * and a real percent it stays determinate but shows no byte text. For example, percent 42.6
	 * with totalBytes 1000 gives percentInt 43, "43%" and byteProgress round(0.426 * 1000) = 426
	 * bytes of 1000.
	 */
	@Override
	public void onProgress(String title, String message, long totalBytes, float percent) {
		boolean showByteProgress = false;
		boolean indeterminate = false;

		if (totalBytes <= 0 && Float.isNaN(percent)) {
			indeterminate = true;
		} else if (totalBytes > 0) {
			showByteProgress = true;
		}

		if (title == null || title.isEmpty()) {
			title = getString(R.string._Wird_geladen_____);
		}

		titleView.setText(title);

		// A non-empty message takes the message line, so byte progress is switched off even when
		// totalBytes is known.
		if (message != null && !message.isEmpty()) {
			messageView.setText(message);
			showByteProgress = false;
		}

		progressBar.setIndeterminate(indeterminate);

		if (indeterminate) {
			percentView.setText("");
		} else {
			int percentInt = Math.round(percent);
			progressBar.setProgress(percentInt);
			percentView.setText(percentInt + "%");

			if (showByteProgress) {
				long byteProgress = Math.round(percent / 100.0 * totalBytes);
				messageView.setText(FileUtils.formatFileSize(byteProgress) + " / "
						+ FileUtils.formatFileSize(totalBytes));
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Cancel stops the download in the service and returns RESULT_OK. Hide returns
		// RESULT_CANCELED and leaves the download running. Both close the screen.
		if (v == cancelButton) {
			setResult(RESULT_OK);
			if (service != null) {
				service.cancelDownload();
			}
		} else if (v == hideButton) {
			setResult(RESULT_CANCELED);
		}
		finish();

	}

	@SuppressLint("InlinedApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_saveoffline);

		setFinishOnTouchOutside(false);

		rootLayout = (ViewGroup) findViewById(R.id.activity_saveoffline_layout_root);
		titleView = (TextView) findViewById(R.id.activity_saveoffline_textview_title);
		progressBar = (ProgressBar) findViewById(R.id.activity_saveoffline_progressbar);
		messageView = (TextView) findViewById(R.id.activity_saveoffline_textview_message);
		percentView = (TextView) findViewById(R.id.activity_saveoffline_textview_percent);
		cancelButton = (Button) findViewById(R.id.activity_saveoffline_btn_cancel);
		cancelButton.setOnClickListener(this);
		hideButton = (Button) findViewById(R.id.activity_saveoffline_btn_hide);
		hideButton.setOnClickListener(this);

		serviceConnection = new SaveOfflineServiceConnection(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		if (service != null) {
			service.removeClient(this);
		}
		// This pairs with bindService in onResume, so each resume/pause cycle binds and unbinds
		// exactly once.
		unbindService(serviceConnection);
	}

	@Override
	public void onResume() {
		super.onResume();
		Intent intent = new Intent(this, SaveOfflineService.class);
		bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
	}

}
