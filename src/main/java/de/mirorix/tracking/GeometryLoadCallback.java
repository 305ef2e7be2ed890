/*
 * Receives the encoded geometry produced by GeometryLoadTask and opens TrackingTabActivity with it
 * as the geometry template, plus layer info built from the same tour or POI. If no geometry
 * arrives, a toast is shown and nothing is opened.
 */
package de.mirorix.tracking;

import android.app.Activity;
import android.content.Intent;

import com.drasator.common.AsyncRunner;
import de.mirorix.alpregio.Emsland.R;
import de.mirorix.framework.ResultCallback;
import de.mirorix.maps.OoiLayerInfo;
import de.mirorix.objects.DetailedTourOrPoi;

final class GeometryLoadCallback implements ResultCallback<String>
{
	final Activity				activity;
	final DetailedTourOrPoi	poi;

	GeometryLoadCallback(final Activity activity, final DetailedTourOrPoi poi)
	{
		this.activity = activity;
		this.poi = poi;
	}

	@Override
	public void onNoResult()
	{
		AsyncRunner.showToast(activity, R.string.Beim_Laden_der_Daten_trat_ein_Fehler_auf_);
	}

	@Override
	public void onResult(final String result)
	{
		final Intent intent = new Intent(activity, TrackingTabActivity.class);
		intent.putExtra("geometryTemplate", result);
		intent.putExtra("ooi_layer_info", new OoiLayerInfo(poi));
		activity.startActivity(intent);
	}
}
