package de.mirorix.views;

/**
 * Fired by tab clicks and setAllSelected, but not by selectTab, setElements or state restore.
 */
public interface SelectionChangedListener {

	/**
	 * Gets called every time the tab selection has changed.
	 */
	void onSelectionChanged();
	
}
