/*
 * Dialog listener that keeps a URL and an activity so that a confirmation dialog can open that URL
 * later.
 */
package de.mirorix.navigation;

import android.content.Intent;
import android.net.Uri;

import de.mirorix.activities.BaseActivity;
import de.mirorix.framework.DialogAction;
import de.mirorix.framework.DialogActionListener;

final class BookingDialogCallback implements DialogActionListener {
	final String url;
	final BaseActivity activity;

	BookingDialogCallback(String url, BaseActivity activity) {
		this.url = url;
		this.activity = activity;
	}

	@Override
	public boolean onDialogAction(int callbackId, DialogAction action,
			Intent data) {
		// Only the positive button opens the URL with ACTION_VIEW; any other action does nothing.
		if (action == DialogAction.POSITIVE) {
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			activity.startActivity(i);
		}
		return false;
	}
}
