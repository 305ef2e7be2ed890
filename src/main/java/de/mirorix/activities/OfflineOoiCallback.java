/*
 * When the compatibility-mode storage dialog reports completion, asks the settings activity to
 * recalculate the offline storage size it shows.
 */
package de.mirorix.activities;

import com.drasator.common.TaskCallback;

class OfflineOoiCallback implements TaskCallback {
    final OfflineOoiClickListener listener;

    OfflineOoiCallback(final OfflineOoiClickListener mThis) {
        listener = mThis;
    }

    @Override
    public void onComplete() {
        listener.settingsActivity.refreshOfflineSize();
    }
}
