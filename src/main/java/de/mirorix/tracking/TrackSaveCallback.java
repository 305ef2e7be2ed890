/*
 * Progress callback for TrackSaveTask. It shows an info message while saving and dismisses it with
 * a delay. After a successful save it sets a refresh result, stops the recorder service and closes
 * the tracking activity; a missing result is ignored.
 */
package de.mirorix.tracking;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.framework.ActivityResults;
import de.mirorix.framework.ProgressCallback;
import de.mirorix.objects.GPXTrack;

class TrackSaveCallback implements ProgressCallback<GPXTrack>
{
	final TrackingTabActivity	activity;

	TrackSaveCallback(final TrackingTabActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onNoResult()
	{
	}

	@Override
	public void onResult(final GPXTrack track)
	{
		ActivityResults.setRefreshResultIfCalled(activity);
		activity.stopRecorderService();
		activity.finish();
	}

	@Override
	public void showProgress()
	{
		activity.showInfoMessage(R.string._Wird_gespeichert____);
	}

	@Override
	public void hideProgress()
	{
		activity.dismissProgressDialogDelayed();
	}
};
