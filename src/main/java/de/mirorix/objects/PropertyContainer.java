/*
 * Gives access to the property list of one optional Property and returns null, not an empty list,
 * when no Property is held.
 */
package de.mirorix.objects;

import java.util.ArrayList;

public class PropertyContainer {
	
	private Property properties;
	
	public PropertyContainer() {
	}
	
	/**
	 * Liefert die Liste der Properties.
	 */
	public ArrayList<Property> getProperties() {
		return properties != null ? properties.getProperties() : null;
	}
}
