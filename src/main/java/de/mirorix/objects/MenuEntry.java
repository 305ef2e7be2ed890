/*
 * Plain model of a menu entry's icon name, name and URL, read through getters.
 */
package de.mirorix.objects;

import de.mirorix.framework.OAModel;

@OAModel
public class MenuEntry {

	String iconName;
	String name;
	String url;

	public String getIconName() {
		return iconName;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

}
