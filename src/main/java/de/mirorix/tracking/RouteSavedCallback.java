/*
 * Runs once the user has entered a title for the recorded route. The title goes to the toolbar,
 * the activity's result is set to OK, and the recorder (if present) names and saves the track. A
 * long toast confirms the save, and one of two aspects is tracked, depending on whether community
 * credentials exist.
 */
package de.mirorix.tracking;

import android.widget.Toast;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.framework.ActivityResults;
import de.mirorix.application.Services;
import de.mirorix.tracing.AspectTracker;
import de.mirorix.tracing.AspectX;
import de.mirorix.views.TitleCallback;

class RouteSavedCallback implements TitleCallback
{
	final TrackingTabActivity	activity;

	RouteSavedCallback(final TrackingTabActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onTitleSet(final String title)
	{
		activity.setToolbarTitle(title);
		ActivityResults.setOkResultIfCalled(activity);
		if (activity.recorder != null)
		{
			activity.recorder.nameAndSaveTrack(title);
			activity.recorder.isResumable();
		}
		Toast.makeText(activity, R.string.Route_gespeichert__Sie_finden_die_gespeicherte_Route_in_Ihrem_Merkzettel_, Toast.LENGTH_LONG).show();
		AspectTracker.getInstance().trackAspect(
				Services.getCommunityPreferences().hasCredentials() ? AspectX.TRACK_RECORDED_COMMUNITY : AspectX.TRACK_RECORDER_ANONYMOUS);
	}
}
