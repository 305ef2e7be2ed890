/*
 * Runnable that passes one fixed MenuTree to the MenuBuilder's MenuTreeCallback, and does nothing
 * when no callback is set.
 */
package de.mirorix.views;

import de.mirorix.bundles.MenuTree;

class MenuTreeRunnable implements Runnable {

	final MenuBuilder activity;

	final MenuTree tree;

	MenuTreeRunnable(final MenuBuilder activity, final MenuTree tree) {
		this.activity = activity;
		this.tree = tree;
	}

	@Override
	public void run() {
		if (activity.listener != null) {
			activity.listener.onTreeSelected(tree);
		}
	}

}
