/*
 * Raises the map's bottom controls by the height of the recording button layer. It does this once
 * per controls view, because the tag set afterwards stops later posts from onResume from adding
 * the margin again.
 */
package de.mirorix.fragments;

import android.view.View;
import android.widget.RelativeLayout;

class BottomMarginRunnable implements Runnable {
	final TrackingMapFragment fragment;

	BottomMarginRunnable(TrackingMapFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		if (fragment.getControlsLayer().getTag() == null) {
			View buttonLayer = (View) fragment.startButton.getParent();
			final int h = buttonLayer.getHeight();
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) fragment.getControlsLayer().getLayoutParams();
			// Adds to the existing margin instead of replacing it, e.g. a layer height of 120 px
			// plus a margin of 16 px gives 136 px.
			params.setMargins(0, 0, 0, h + params.bottomMargin);
			fragment.getControlsLayer().setLayoutParams(params);
			fragment.getControlsLayer().setTag(true);
		}
	}
}
