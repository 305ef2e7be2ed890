package de.mirorix.activities;

import com.drasator.common.f;

/**
 * Passed to the compat dialog by OfflineOoiClickListener; it refreshes the offline info in
 * SettingsActivity.
 */
class OfflineOoiCallback implements f {
    final OfflineOoiClickListener listener;

    OfflineOoiCallback(final OfflineOoiClickListener mThis) {
        listener = mThis;
    }

    @Override
    public void a() {
        listener.settingsActivity.refreshOfflineInfo();
    }
}
