package de.mirorix.navigation;

import android.content.Context;
import android.content.Intent;

import de.mirorix.tools.AltitudeCollectorActivity;

public class AltitudeCollectorRoute extends NavigationLink {

    public AltitudeCollectorRoute() {
        super("menu://altitudeCollector");
    }

    @Override
    public Intent createIntent(Context context, String headerKey, String url) {
        // Reads the sum after the last slash, so ".../250" gives 250; a non-numeric tail makes
        // parseInt throw.
        String altitudeSumString = url.substring(url.lastIndexOf('/') + 1);
        int altitudeSum = Integer.parseInt(altitudeSumString);

        Intent intent = new Intent(context, AltitudeCollectorActivity.class);
        intent.putExtra("headerKey", headerKey);
        intent.putExtra("altitudeSum", altitudeSum);
        return intent;
    }

}
