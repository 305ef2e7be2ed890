/*
 * On success, starts the built intent for a result, sets the refresh result and finishes the
 * current activity. Without an intent, it shows an error toast through the application context,
 * and only while an activity is held.
 */
package de.mirorix.routing;

import android.app.Activity;
import android.content.Intent;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.application.MyApplication;
import de.mirorix.framework.ActivityResults;
import de.mirorix.framework.ResultCallback;

final class RouteFinishCallback implements ResultCallback<Intent> {
    final Activity activity;

    RouteFinishCallback(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onNoResult() {
        if (activity != null)
            com.drasator.common.AsyncRunner.showToast(MyApplication.getAppContext(), R.string.Beim_Laden_der_Daten_trat_ein_Fehler_auf_);
    }

    @Override
    public void onResult(Intent intent) {
        activity.startActivityForResult(intent, 433);
        ActivityResults.setRefreshResultIfCalled(activity);
        activity.finish();
    }
}
