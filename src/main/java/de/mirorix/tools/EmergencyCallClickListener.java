package de.mirorix.tools;

import android.view.View;

/**
 * Any click on the attached view dials the emergency number. The view itself is never inspected.
 */
class EmergencyCallClickListener implements View.OnClickListener {
	final EmergencyCallActivity activity;
	
	EmergencyCallClickListener(EmergencyCallActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.dialEmergencyNumber();
	}
}
