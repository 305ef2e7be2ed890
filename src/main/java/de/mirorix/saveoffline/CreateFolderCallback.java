/*
 * Takes the folder name entered in the title dialog, has the owning chooser create that folder,
 * and shows the returned message string as a short toast.
 */
package de.mirorix.saveoffline;

import android.widget.Toast;

import de.mirorix.views.TitleCallback;

class CreateFolderCallback implements TitleCallback {

    final DirectoryChooserFragment dialog;

    CreateFolderCallback(DirectoryChooserFragment owner) {
        dialog = owner;
    }

    @Override
    public void onTitleSet(String title) {
        Toast.makeText(dialog.getActivity(), dialog.createFolder(title), Toast.LENGTH_SHORT).show();
    }
}
