package de.mirorix.framework;

import android.content.Intent;
import android.widget.CheckBox;

import de.mirorix.bundles.MenuTree;

/**
 * Utility class for item selection intent handling.
 * 
 */
public class ItemSelectionIntents {
	/**
	 * Extras are written only when their source is non-null; readers fall back to false, -1 or
	 * null.
	 */
	private static final String CHECKBOX_RESULT_KEY = "CHECKBOX_RESULT";
	private static final String ITEM_INDEX_RESULT_KEY = "ITEM_SELECTION_INDEX_RESULT";
	private static final String ITEM_SELECTION_RESULT = "ITEM_SELECTION_RESULT";

	/**
	 * Builds a result intent of a checkbox state and a menu tree click result.
	 * 
	 * @param checkbox
	 *            the checkbox returned by the activity
	 * @param item
	 *            the selected item object
	 * @return the built result intent
	 */
	public static Intent buildResultIntent(CheckBox checkbox, MenuTree item) {
		Intent data = new Intent();
		if (checkbox != null) data.putExtra(CHECKBOX_RESULT_KEY, checkbox.isChecked());
		if (item != null) {
			// The item id is stored under the index key; getSelectedIndex returns this id.
			data.putExtra(ITEM_INDEX_RESULT_KEY, item.getItemId());
			// Read back with getParcelableExtra, so MenuTree is expected to be Parcelable.
			data.putExtra(ITEM_SELECTION_RESULT, item);
		}
		return data;
	}

	/**
	 * Returns whether the checkbox is set in the supplied intent.
	 * 
	 * @param intent
	 *            the intent containing the result from {@link #buildResultIntent(CheckBox, MenuTree)}
	 * @return true if the checkbox is set else false
	 */
	public static boolean getCheckboxResult(Intent intent) {
		// Also false when buildResultIntent received no checkbox.
		return intent != null && intent.getBooleanExtra(CHECKBOX_RESULT_KEY, false);
	}

	/**
	 * Returns the selected item id from an item selection intent.
	 * 
	 * @param intent
	 *            the intent containing the result from {@link #buildResultIntent(CheckBox, MenuTree)}
	 * @return the selected item index if the item is specified else -1
	 */
	public static int getSelectedIndex(Intent intent) {
		// -1 doubles as "no item", so an item id of -1 cannot be told apart from a missing one.
		return intent != null ? intent.getIntExtra(ITEM_INDEX_RESULT_KEY, -1) : -1;
	}

	/**
	 * Returns the selected item object from an item selection intent.
	 * 
	 * @param intent
	 *            the intent containing the result from {@link #buildResultIntent(CheckBox, MenuTree)}
	 * @return the selected item instance or null if the item is not specified in the intent
	 */
	public static MenuTree getSelectedItem(Intent intent) {
		return intent != null ? intent.<MenuTree> getParcelableExtra(ITEM_SELECTION_RESULT) : null;
	}
}
