/*
 * Finishes the activity that owns the load task when the user cancels the loading dialog.
 */
package de.mirorix.augmentedreality;

import android.content.DialogInterface;

class LoadCancelListener implements DialogInterface.OnCancelListener
{

	final PoiLoadTask	task;

	LoadCancelListener(PoiLoadTask task)
	{
		this.task = task;
	}

	@Override
	public void onCancel(DialogInterface dialog)
	{
		task.reality.finish();
	}
}
