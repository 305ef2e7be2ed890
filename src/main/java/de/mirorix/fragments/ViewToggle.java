/*
 * Hides the fragment's map controls and one view while a drawer is open, and restores them when it
 * closes. On open it records whether the view with viewId was visible and hides it only then, so
 * closing makes visible only a view this toggle hid. Both callbacks do nothing without a fragment.
 */
package de.mirorix.fragments;

import android.view.View;

import de.mirorix.views.OnDrawerCloseListener;
import de.mirorix.views.OnDrawerOpenListener;

public class ViewToggle implements OnDrawerCloseListener, OnDrawerOpenListener {

	private BaseMapFragment fragment;
	private int viewId;
	private boolean wasVisible;

	public ViewToggle(BaseMapFragment fragment, int viewId) {
		this.fragment = fragment;
		this.viewId = viewId;
		this.wasVisible = false;
	}

	private View getTargetView() {
		if (fragment != null) {
			View view = fragment.getView();
			if (view != null)
				return view.findViewById(viewId);
		}
		return null;
	}

	@Override
	public void onDrawerOpened() {
		if (fragment == null)
			return;

		fragment.hideMapControls();

		View view = getTargetView();
		wasVisible = (view != null && view.getVisibility() == View.VISIBLE);
		if (wasVisible)
			view.setVisibility(View.GONE);
	}

	@Override
	public void onDrawerClosed() {
		if (fragment == null)
			return;

		fragment.showMapControls();

		if (wasVisible) {
			View view = getTargetView();
			if (view != null)
				view.setVisibility(View.VISIBLE);
		}
		wasVisible = false;
	}

}
