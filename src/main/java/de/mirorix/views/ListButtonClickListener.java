/*
 * Click handler that flips its ListButton's compound button, so a click anywhere on the row
 * toggles it.
 */
package de.mirorix.views;

import android.view.View;

class ListButtonClickListener implements View.OnClickListener {

	final ListButton button;

	ListButtonClickListener(final ListButton button) {
		this.button = button;
	}

	@Override
	public void onClick(final View v) {
		button.compoundButton.setChecked(!button.compoundButton.isChecked());
	}

}
