/*
 * Receives the MenuTree picked from a menu; MenuTreeRunnable calls it.
 */
package de.mirorix.views;

import de.mirorix.bundles.MenuTree;

public interface MenuTreeCallback {
	void onTreeSelected(MenuTree tree);
}
