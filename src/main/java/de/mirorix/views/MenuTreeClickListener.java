/*
 * Click handler bound to one MenuTree. On each click it asks the MenuBuilder to navigate to that
 * tree, always passing 0L.
 */
package de.mirorix.views;

import android.view.View;

import de.mirorix.bundles.MenuTree;

class MenuTreeClickListener implements View.OnClickListener {

	final MenuBuilder activity;

	final MenuTree tree;

	MenuTreeClickListener(final MenuBuilder activity, final MenuTree tree) {
		this.activity = activity;
		this.tree = tree;
	}

	@Override
	public void onClick(final View v) {
		activity.navigate(tree, 0L);
	}

}
