package de.mirorix.share;

import android.content.Intent;

import de.mirorix.activities.BaseActivity;
import de.mirorix.activities.PermissionCallback;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.util.UnitConversions;

/**
 * Opens the dedicated PDF download activity to let the user configure layout and generate PDF
 * downloads. Only runs when storage permission has been granted.
 */
final class TourPdfDownloadCallback implements PermissionCallback {

    final BaseActivity activity;
    final TourOrPoi tour;

    TourPdfDownloadCallback(final BaseActivity activity, final TourOrPoi tour) {
        this.activity = activity;
        this.tour = tour;
    }

    @Override
    public void onPermissionResult(final boolean granted) {
        // When permission is denied, nothing happens and no message is shown.
        if (granted) {
            // Permission granted, open the PDF download screen
            final Intent intent = new Intent(activity, DownloadPdfActivity.class);
            // These keys must match what DownloadPdfActivity reads.
            intent.putExtra("TOURID", tour.getId());
            intent.putExtra("TOURTITLE", tour.getTitle());
            // The length must be stored as an int, because the activity reads it with getIntExtra.
            // Any other type would read back as 0.
            intent.putExtra("TOURLENGTH", UnitConversions.round(tour.getLength()));
            activity.startActivity(intent);
        }
    }
}
