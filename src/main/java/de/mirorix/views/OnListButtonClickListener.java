/*
 * Callback that receives the ListButton that was clicked.
 */
package de.mirorix.views;

public interface OnListButtonClickListener {

	void onButtonClicked(final ListButton button);

}
