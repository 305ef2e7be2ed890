/*
 * Click handler that asks the attached RecordingControl host to discard the recording, and does
 * nothing while no host is attached.
 */
package de.mirorix.fragments;

import android.view.View;

class AddImageClickListener implements View.OnClickListener {
	final TrackingMapFragment fragment;

	AddImageClickListener(TrackingMapFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		if (fragment.trackingActivity != null)
			fragment.trackingActivity.discardRecording();
	}
}
