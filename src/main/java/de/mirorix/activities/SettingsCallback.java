/*
 * Recreates the settings activity once the task it was given reports completion.
 */
package de.mirorix.activities;

import com.drasator.common.TaskCallback;

class SettingsCallback implements TaskCallback {

	final SettingsActivity activity;
	
	SettingsCallback(SettingsActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onComplete() {
		activity.recreate();
	}
}
