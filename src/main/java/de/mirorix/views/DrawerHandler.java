/*
 * Runs the drawer's next animation step when a message with what code 1000 arrives; every other
 * message is ignored.
 */
package de.mirorix.views;

import android.os.Handler;
import android.os.Message;

class DrawerHandler extends Handler {

	private SlidingDrawer drawer;

	public DrawerHandler(final SlidingDrawer drawer) {
		this.drawer = drawer;
	}

	@Override
	public void handleMessage(final Message message) {
		switch (message.what) {
		case 1000:
			drawer.doAnimation();
			break;
		}
	}
}
