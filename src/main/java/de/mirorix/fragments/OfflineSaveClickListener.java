/*
 * Click handler for the offline tab's save button. It starts the save-offline flow from the detail
 * fragment's base activity, passing true.
 */
package de.mirorix.fragments;

import android.view.View;

import de.mirorix.saveoffline.SaveOfflineLauncher;

class OfflineSaveClickListener implements View.OnClickListener {
    final DetailTabFragment fragment;

    OfflineSaveClickListener(DetailTabFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        SaveOfflineLauncher.startSaveOffline(this.fragment.getBaseActivity(), true);
    }
}
