/*
 * Reacts to a tapped avalanche map marker. When the marker has details and a region id, it opens
 * the avalanche warning screen for that single region; otherwise it shows a long toast saying no
 * valid report exists.
 */
package de.mirorix.maps;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import de.mirorix.activities.FragmentDisplayActivity;
import de.mirorix.alpregio.Emsland.R;
import de.mirorix.fragments.AvalancheWarningFragment;

class AvalancheReportOpenRunnable implements Runnable {

    final AvalancheReportMapLayer.AvalancheMapDataMarker marker;
    final Context context;

    AvalancheReportOpenRunnable(AvalancheReportMapLayer.AvalancheMapDataMarker marker,
            Context context) {
        this.marker = marker;
        this.context = context;
    }

    @Override
    public void run() {
        String avalancheRegionId = marker.getAvalancheRegionId();
        // Both conditions are required, so a marker with details but a null region id also ends in
        // the toast.
        if (marker.mHasDetails && avalancheRegionId != null) {
            Intent intent = new Intent(context, FragmentDisplayActivity.class);

            intent.putExtra("fragment_class",
                            AvalancheWarningFragment.class.getName());
            intent.putExtra("actionbar_title",
                            context.getString(R.string.Lawinenlagebericht));
            // The region is passed as a one-element array under the regions key.
            intent.putExtra("key_avalanche_regions",
                            new String[]{ avalancheRegionId });

            context.startActivity(intent);
        } else {
            Toast.makeText(context,
                           R.string.Fuer_diese_Region_liegt_kein_gültiger_Bericht_vor,
                           Toast.LENGTH_LONG).show();
        }
    }

}
