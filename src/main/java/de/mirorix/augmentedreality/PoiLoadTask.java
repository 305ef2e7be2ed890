/*
 * Loads points of interest off the main thread and swaps them into the shared DeviceOrientation
 * set. onPreExecute shows a cancellable progress dialog only when nothing is loaded yet.
 * doInBackground drops the old list, fetches a new one, registers it and hands it to the peak
 * fragment, and onPostExecute dismisses the dialog.
 */
package de.mirorix.augmentedreality;

import android.app.ProgressDialog;

import com.drasator.common.AsyncJob;

import de.mirorix.alpregio.Emsland.R;

import java.util.List;

class PoiLoadTask extends AsyncJob<Void, Void, Void>
{

	final AugmentedReality	reality;

	PoiLoadTask(AugmentedReality reality)
	{
		this.reality = reality;
	}

	@Override
	protected Void doInBackground(Void... x)
	{

		List<ArPoint> old = null;
		// The old list is kept before clear so it can be unregistered after the new one is
		// fetched; clear only drops the source's own reference.
		if (reality.dataSource.size() > 0)
				{
			old = reality.dataSource.getPois();
			reality.dataSource.clear();
		}

		// Because the source was cleared, getPois fetches afresh; it returns null while no
		// location is known.
		List<ArPoint> pois = reality.dataSource.getPois();
		if (old != null)
		{
			DeviceOrientation.removePoints(old);
		}
		DeviceOrientation.addPoints(pois);

		if (reality.peakFragment != null)
		{
			reality.peakFragment.setPoints(pois);
		}

		return null;
	}

	@Override
	protected void onPreExecute()
	{
		if (reality.dataSource.size() == 0
				&& (reality.gpsDialog == null || !reality.gpsDialog.isShowing()))
		{
			// The text depends on the mode. Cancelling finishes the activity through
			// LoadCancelListener, and the activity is notified of the dismissal.
			reality.gpsDialog = ProgressDialog.show(reality, "", reality.getString(reality.arMode == Mode.PEAK_FINDER ? R.string._Gipfel_werden_geladen_____
					: R.string._Wird_geladen_____), true, true, new LoadCancelListener(this));

			reality.gpsDialog.setOnDismissListener(reality);
		}
	}

	@Override
	protected void onPostExecute(Void result)
	{
		if (reality.gpsDialog != null && reality.gpsDialog.isShowing())
		{
			// Any exception from dismiss is printed and ignored.
			try
			{
				reality.gpsDialog.dismiss();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
}
