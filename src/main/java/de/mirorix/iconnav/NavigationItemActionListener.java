/*
 * Receives edit and delete actions for a single navigation item.
 */
package de.mirorix.iconnav;

import de.mirorix.navigation.NavigationItem;

public interface NavigationItemActionListener {
	void onEditItem(NavigationItem item);

	void onDeleteItem(NavigationItem item);
}
