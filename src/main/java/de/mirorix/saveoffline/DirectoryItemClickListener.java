/*
 * Opens the tapped list entry by joining its folder name with the chooser's current directory and
 * navigating into it.
 */
package de.mirorix.saveoffline;

import android.view.View;
import android.widget.AdapterView;

import java.io.File;

class DirectoryItemClickListener implements AdapterView.OnItemClickListener {

    final DirectoryChooserFragment dialog;

    DirectoryItemClickListener(DirectoryChooserFragment owner) {
        dialog = owner;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long num) {
        // Taps whose position falls outside the entries list, or that arrive before any directory
        // is shown, are ignored.
        if (dialog.currentDirectory != null && dialog.entries != null && position >= 0
                && position < dialog.entries.size()) {
            dialog.navigateTo(new File(dialog.currentDirectory, dialog.entries.get(position)));
        }
    }
}
