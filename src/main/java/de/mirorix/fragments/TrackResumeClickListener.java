package de.mirorix.fragments;

import android.view.View;

/**
 * Acts only if GPS is available and a host is attached.
 */
class TrackResumeClickListener implements View.OnClickListener {
	final TrackingMapFragment fragment;

	TrackResumeClickListener(TrackingMapFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		if (fragment.checkGpsAvailable() && fragment.trackingActivity != null) {
			fragment.trackingActivity.startRecording();
		}
	}
}
