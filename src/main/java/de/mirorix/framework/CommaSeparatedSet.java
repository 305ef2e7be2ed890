package de.mirorix.framework;

import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * Value holder for a set of Strings, being written to a CSV string (One that is separted by comma, e.g. "string1,string2,string3").
 *
 */
public class CommaSeparatedSet {
	/**
	 * HashSet iteration order determines toCsv output, so insertion order is not preserved.
	 */
	private Set<String> items = new HashSet<String>();

	/**
	 * Returns whether no items are set.
	 * 
	 * @return true if no items are present in the set
	 */
	public boolean isEmpty() {
		return items.isEmpty();
	}

	/**
	 * Adds Strings to the current set of items.
	 * 
	 * @param items
	 *            items to add, being a String with comma separated values
	 * @return true if a new entry was added
	 */
	public boolean addItems(String items) {
		boolean hasChanged = false;
		// Items are trimmed and blanks skipped. Example: "a, b,,a" adds "a" and "b" and returns
		// true; a null argument changes nothing.
		for (String item : items != null ? items.split(",") : new String[0])
			if (item != null && !item.trim().equals("") && this.items.add(item.trim())) hasChanged = true;
		return hasChanged;
	}

	/**
	 * Returns the currently stored items.
	 * 
	 * @return the set of stored items
	 */
	public Set<String> getItems() {
		// Returns the live set; changes made through it affect this instance.
		return items;
	}

	/**
	 * Removes one or multiple items specified in the parameter.
	 * 
	 * @param items
	 *            items to remove
	 * @return true if an item was removed
	 */
	public boolean removeItems(String items) {
		boolean removed = false;
		// Items are not trimmed here, so " b" does not remove a stored "b".
		for (String item : items != null ? items.split(",") : new String[0])
			if (this.items.remove(item)) removed = true;
		return removed;
	}

	/**
	 * Returns the currently set values as comma separated String.
	 * 
	 * @return the current values in CSV format
	 */
	public String toCsv() {
		return TextUtils.join(",", items);
	}

	/**
	 * Removes all stored items from the set.
	 */
	public void clear() {
		items.clear();
	}
}
