/*
 * Runnable that PoiMenuActions posts for the save-offline item; when run, it starts
 * SaveOfflineLauncher for the activity with the flag true.
 */
package de.mirorix.util;

import de.mirorix.activities.BaseActivity;
import de.mirorix.saveoffline.SaveOfflineLauncher;

class SaveOfflineTask implements Runnable {
    final BaseActivity activity;

    SaveOfflineTask(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        SaveOfflineLauncher.startSaveOffline(activity, true);
    }
}
