/*
 * Progress callback for MenuLoadTask. While loading it shows an info message and afterwards
 * dismisses it with a delay. On success it opens GroupedMenuActivity for a single selection from
 * the loaded tree, passing the current ooi along, with request code 2 for the reply.
 */
package de.mirorix.tracking;

import android.content.Intent;

import com.drasator.common.AsyncRunner;
import de.mirorix.activities.BaseActivity;
import de.mirorix.activities.GroupedMenuActivity;
import de.mirorix.alpregio.Emsland.R;
import de.mirorix.application.MyApplication;
import de.mirorix.bundles.MenuTree;
import de.mirorix.framework.ProgressCallback;
import de.mirorix.objects.Ooi;

final class MenuLoadCallback implements ProgressCallback<MenuTree>
{
	final BaseActivity	activity;
	final Ooi			ooi;

	MenuLoadCallback(final BaseActivity activity, final Ooi ooi)
	{
		this.activity = activity;
		this.ooi = ooi;
	}

	@Override
	public void onNoResult()
	{
		// The toast uses the application context, and it is skipped once the activity is no longer
		// active.
		if (activity.isActive())
			AsyncRunner.showToast(MyApplication.getAppContext(), R.string.Beim_Laden_der_Daten_trat_ein_Fehler_auf_);
	}

	@Override
	public void onResult(final MenuTree result)
	{
		final Intent intent = new Intent(activity, GroupedMenuActivity.class);
		intent.putExtra("single_selection", true);
		intent.putExtra("menu_tree", result);
		intent.putExtra("ooi", ooi);
		activity.startActivityForResult(intent, 2);
	}

	@Override
	public void showProgress()
	{
		activity.showInfoMessage(R.string._Wird_geladen_____);
	}

	@Override
	public void hideProgress()
	{
		activity.dismissProgressDialogDelayed();
	}
}
