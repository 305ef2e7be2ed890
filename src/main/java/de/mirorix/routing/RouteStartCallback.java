/*
 * Starts the intent built for a new route for a result under its own request code, leaving the
 * calling activity open. A missing intent shows the same error toast as the finish callback.
 */
package de.mirorix.routing;

import android.app.Activity;
import android.content.Intent;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.application.MyApplication;
import de.mirorix.framework.ResultCallback;

final class RouteStartCallback implements ResultCallback<Intent> {
    final Activity activity;

    RouteStartCallback( Activity activity ) {
        this.activity = activity;
    }

    @Override
    public void onNoResult() {
        if (activity != null)
            com.drasator.common.AsyncRunner.showToast(MyApplication.getAppContext(), R.string.Beim_Laden_der_Daten_trat_ein_Fehler_auf_);
    }

    @Override
    public void onResult( Intent intent ) {
        activity.startActivityForResult(intent, 435);
    }
}
