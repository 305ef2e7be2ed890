/*
 * Toggles the given SlidingDrawer when its handle is clicked: it closes the drawer if expanded,
 * opens it otherwise, and ignores clicks while locked.
 */
package de.mirorix.views;

import android.view.View;

class DrawerHandleClickListener implements View.OnClickListener {
	final SlidingDrawer drawer;

	DrawerHandleClickListener(final SlidingDrawer drawer) {
		this.drawer = drawer;
	}

	@Override
	public void onClick(final View view) {
		if (!drawer.locked) {
			if (drawer.expanded) {
				drawer.animateClose();
			} else {
				drawer.animateOpen();
			}
		}
	}
}
