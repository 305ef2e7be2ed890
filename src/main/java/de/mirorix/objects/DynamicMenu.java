/*
 * Turns a menu entry into a NavigationItem. With a child list it becomes a submenu built from the
 * children's names and URLs, without icons; without one, it becomes a single item from its own
 * name, URL and icon.
 */
package de.mirorix.objects;

import de.mirorix.framework.OAModel;
import de.mirorix.navigation.NavigationItem;

import java.util.ArrayList;

@OAModel
public class DynamicMenu extends MenuEntry
{
	private ArrayList<MenuEntry> children;

	public NavigationItem getNavigationItem()
	{
		NavigationItem navItem;
		if (children != null)
		{
			navItem = NavigationItem.createSubmenu(children.size());
			for (int i = 0; i < children.size(); i++)
			{
				MenuEntry child = children.get(i);
				NavigationItem navChild = new NavigationItem(child.getName(), child.getUrl(), null);
				navItem.addChild(navChild);
			}
		}
		else
		{
			navItem = new NavigationItem(getName(), getUrl(), getIconName());
		}
		return navItem;
	}
}
