package de.mirorix.activities;

import com.drasator.common.f;

/**
 * Passed to the compat dialog by OfflineMapClickListener; it refreshes the offline info in
 * SettingsActivity.
 */
class OfflineMapCallback implements f {
    final OfflineMapClickListener listener;

    OfflineMapCallback(final OfflineMapClickListener mThis) {
        listener = mThis;
    }

    @Override
    public void a() {
        listener.settingsActivity.refreshOfflineInfo();
    }
}
