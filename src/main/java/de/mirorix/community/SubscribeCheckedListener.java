/*
 * Reports each change of the account screen's subscription switch to the fragment's listener by
 * calling setSaving with the new checked state.
 */
package de.mirorix.community;

import android.widget.CompoundButton;

class SubscribeCheckedListener implements CompoundButton.OnCheckedChangeListener {
	final MyAccountFragment	fragment;

	SubscribeCheckedListener(final MyAccountFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
		this.fragment.listener.setSaving(isChecked);
	}
}
