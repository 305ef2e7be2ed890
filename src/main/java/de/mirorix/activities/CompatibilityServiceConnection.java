/*
 * Connects the bound compatibility service to MainActivity. When bound, it registers itself as the
 * service's conversion listener and shows a progress dialog while a conversion runs. Service
 * notifications dismiss that dialog and may show an alert. The start message is shown at most once
 * per instance, and only when the constructor flag asks for it, whether the service connects,
 * starts converting or disconnects.
 */
package de.mirorix.activities;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.api.CompatibilityBinder;
import de.mirorix.api.CompatibilityService;
import de.mirorix.api.ConversionListener;
import de.mirorix.fragments.AlertDialogFragment;

/**
 * Handles the connection to the {@link de.mirorix.api.CompatibilityService}
 */
class CompatibilityServiceConnection implements ServiceConnection, ConversionListener {
	final MainActivity activity;
	private CompatibilityService compatibilityService;
	private boolean connectWhenReady;
	private boolean connectHandled;

	CompatibilityServiceConnection(MainActivity activity, boolean connectWhenReady) {
		this.activity = activity;
		this.connectWhenReady = connectWhenReady;
		this.connectHandled = false;
	}

	/**
	 * connectHandled flips to true after the first message, so later connects, conversions or
	 * disconnects do not show it again.
	 */
	private void runOnceConnected() {
		if (!connectHandled && connectWhenReady) {
			activity.showStartMessage();
			connectHandled = true;
		}
	}

	@Override
	public void onConversionStarted() {
		activity.showProgressDialogNow(R.string.Datenstruktur_wird_optimiert_, false);
		runOnceConnected();
	}

	@Override
	public boolean confirmNotification(String title, String message) {
		// Returns false only when a dialog is due but the activity is not resumed; a null title or
		// message means there is nothing to show and still counts as finalized.
		boolean finalized = true;
		activity.dismissProgressDialogNow();
		if (title != null && message != null) {
			if (activity.isActivityResumed()
) {
				activity.showCustomDialog(-1, AlertDialogFragment.builder().setTitle(title).setPositiveButtonId(R.string.ok).setMessage(message).setCancelable(true));
			}
			else {
				finalized = false;
			}
		}
		return finalized;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		this.compatibilityService = ((CompatibilityBinder) service).getService();
		if (compatibilityService != null) {
			compatibilityService.setListener(this);
			if (compatibilityService.isConversionRunning()) {
				onConversionStarted();
			}
			else {
				runOnceConnected();
			}
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		if (compatibilityService != null) {
			compatibilityService.setListener(null);
			compatibilityService = null;
		}
		activity.dismissProgressDialogNow();
		runOnceConnected();
	}
}
