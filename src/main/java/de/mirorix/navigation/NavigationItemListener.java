/*
 * A callback interface that receives a NavigationItem once it is ready.
 */
package de.mirorix.navigation;

public interface NavigationItemListener {

	public void onItemReady(NavigationItem item);

}
