/*
 * Reacts to an entry picked in a selection dialog of the tracking activity: it reads the picked
 * index from the result intent and acts on the activity's recorder. Only item-selection actions
 * are acted on, and true is returned for every action.
 */
package de.mirorix.tracking;

import android.content.Intent;

import de.mirorix.framework.DialogAction;
import de.mirorix.framework.DialogActionListener;
import de.mirorix.framework.ItemSelectionIntents;

class ActivityResultHandler implements DialogActionListener
{
	final TrackingTabActivity	activity;

	ActivityResultHandler(final TrackingTabActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public boolean onDialogAction(final int dialogId, final DialogAction action, final Intent data)
	{
		if (action == DialogAction.ITEM_SELECTED)
		{
			final int which = ItemSelectionIntents.getSelectedIndex(data);
			// Indexes 0 and 2 restart recording, and index 2 does so only when a recorder exists;
			// any other index changes nothing.
			switch (which)
			{
			case 0: // Start over without a geometry template
				activity.restartRecording(null);
				break;
			case 1:
				if (activity.recorder != null)
					activity.recorder.isResumable();
				break;
			case 2: // Start over with the current track's geometry as template
				if (activity.recorder != null)
					activity.restartRecording(activity.recorder.getTrack().getEncodedGeometry());
				break;
			}
		}
		return true;
	}
}
