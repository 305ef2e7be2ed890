package de.mirorix.framework;

/**
 * Base class for selectable items.
 * 
 */
public abstract class SelectableItem {
	/**
	 * transient keeps the selection state out of serialized copies of the item.
	 */
	private transient boolean mIsSelected;

	/**
	 * Returns whether the item is selected.
	 * 
	 * @return true if the item is selected
	 */
	public boolean isSelected() {
		return mIsSelected;
	}

	/**
	 * Sets if the item is selected or not.
	 * 
	 * @param isSelected
	 *            true if the item is selected
	 */
	public void setSelected(boolean isSelected) {
		mIsSelected = isSelected;
	}
}
