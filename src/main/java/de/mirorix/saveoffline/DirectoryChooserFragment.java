/*
 * Shows a dialog for picking a writable directory. It lists the subfolders of the current
 * directory and lets the user go up, open a subfolder, create a folder or confirm. navigateTo is
 * the central path: it refills the shared entries list behind the adapter, replaces the file
 * observer for the new directory and refreshes the buttons. The helper classes hold this fragment
 * and read currentDirectory and entries, or call navigateTo and createFolder directly. The last
 * browsed directory is saved under the same key as the starting argument, so a recreated dialog
 * reopens there.
 */
package de.mirorix.saveoffline;

import android.os.Bundle;
import android.os.Environment;
import android.os.FileObserver;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.util.DebugLog;
import de.mirorix.views.TitleInputDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class DirectoryChooserFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Package-private because the click listener, validator and refresh task read it; it stays
     * null until the first successful navigateTo.
     */
    File currentDirectory;
    private static final String KEY_INITIAL_DIRECTORY = "INITIAL_DIRECTORY";
    private Button confirmButton;
    private Button cancelButton;
    private ImageButton navUpButton;
    private ImageButton createFolderButton;
    private TextView selectedFolderText;
    private ArrayAdapter<String> adapter;
    private FileObserver observer;
    private String initialDirectory;
    private DirectorySelectionListener listener;
    /**
     * Holds plain folder names, not paths, and is the same list the adapter displays; a click
     * joins a name with currentDirectory to rebuild the path.
     */
    ArrayList<String> entries;

    /**
     * The path is only a starting wish: onCreateView falls back to external storage when it is
     * null or not a writable directory.
     */
    public static DirectoryChooserFragment newInstance(String initialDirectory) {
        DirectoryChooserFragment dialog = new DirectoryChooserFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_INITIAL_DIRECTORY, initialDirectory);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * Confirm is enabled only for a readable, writable directory, and disabled buttons are drawn
     * at alpha 75 instead of 255.
     */
    private void updateUi() {
        if (currentDirectory != null) {
            selectedFolderText.setText(currentDirectory.getAbsolutePath());
            confirmButton.setEnabled(isWritableDirectory(currentDirectory));
            // Reads the confirm state set just above, so creating a folder is offered exactly when
            // the current directory is writable.
            createFolderButton.getDrawable().setAlpha(confirmButton.isEnabled() ? 255 : 75);
            createFolderButton.setEnabled(confirmButton.isEnabled());
            // At a filesystem root getParentFile returns null, so the up button is dimmed and
            // disabled there.
            navUpButton.getDrawable().setAlpha(currentDirectory.getParentFile() == null ? 75 : 255);
            navUpButton.setEnabled(currentDirectory.getParentFile() != null);
        }
    }

    /**
     * Needs onCreateView to have run first, because it uses entries, adapter and the views; null,
     * missing or non-directory targets are ignored without any change.
     */
    void navigateTo(File dir) {
        if (dir != null && dir.exists() && dir.isDirectory()) {
            // File.listFiles returns null when the directory cannot be listed, so that case is
            // handled separately below.
            File[] contents = dir.listFiles(new DirectoryFilter(this));
            if (contents != null) {
                entries.clear();
                for (File f : contents) {
                    entries.add(f.getName());
                }
                // Plain String sort is case-sensitive, so for example "Zeta" comes before "alpha".
                Collections.sort(entries);
                // currentDirectory changes only after the listing succeeded; on a null listing the
                // dialog stays in the old directory.
                currentDirectory = dir;
                adapter.notifyDataSetChanged();
                // Stopping the old observer first keeps exactly one directory watched; a refresh
                // of the same directory also goes through here and recreates it.
                if (observer != null) {
                    observer.stopWatching();
                }
                observer = createObserver(dir.getAbsolutePath());
                observer.startWatching();
            } else {
                DebugLog.debug(getClass(), "Could not change folder: contents of dir were null");
            }
            // Runs even when the listing failed, so the buttons still match the unchanged
            // currentDirectory.
            updateUi();
        }
    }

    private FileObserver createObserver(String path) {
        // Only entries appearing, disappearing or being renamed in the directory trigger a
        // refresh; changes to file contents do not.
        return new DirectoryObserver(this, path,
                FileObserver.CREATE | FileObserver.DELETE | FileObserver.MOVED_FROM | FileObserver.MOVED_TO);
    }

    private void showCreateFolderDialog() {
        // The validator rejects names that already exist, and the callback then creates the folder
        // and shows the outcome.
        TitleInputDialog.create(getActivity(), new CreateFolderCallback(this)).setCancelListener(
                new NameAvailabilityValidator(this)).setTitle(R.string.Ordner_erstellen).setSaveButtonText(
                R.string.Erstellen).setErrorMessage(R.string.Dieser_Ordner_existiert_bereits_).show();
    }

    private boolean isWritableDirectory(File dir) {
        return dir != null && dir.isDirectory() && dir.canRead() && dir.canWrite();
    }

    /**
     * Returns a string resource id rather than a boolean, so the caller can show the message
     * directly. A null currentDirectory and a failed mkdir both leave the generic failure message;
     * an unwritable directory gives the permission message and an existing name gives the
     * already-exists message.
     */
    final int createFolder(String name) {
        int result = R.string.Ordner_konnte_nicht_erstellt_werden_;
        if (currentDirectory != null && currentDirectory.canWrite()) {
            File newDir = new File(currentDirectory, name);
            if (!newDir.exists()) {
                if (newDir.mkdir()) {
                    result = R.string.Ordner_wurde_erstellt;
                }
            } else {
                result = R.string.Dieser_Ordner_existiert_bereits_;
            }
        } else if (currentDirectory != null && !currentDirectory.canWrite()) {
            result = R.string.Keine_Berechtigung_um_in_diesem_Ordner_zu_schreiben_;
        }
        return result;
    }

    public void setListener(DirectorySelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v == confirmButton) {
            // Writability is checked again at confirm time, so a directory that became read-only
            // is not reported to the listener.
            if (listener != null && isWritableDirectory(currentDirectory)) {
                listener.onDirectorySelected(currentDirectory.getAbsolutePath());
            }
            // The dialog closes on confirm even when no listener was notified.
            dismiss();
        }
        if (v == cancelButton) {
            dismiss();
        }
        // Going up is only possible while a parent exists, matching the button state set in
        // updateUi.
        if (v == navUpButton && currentDirectory != null && currentDirectory.getParentFile() != null) {
            navigateTo(currentDirectory.getParentFile());
        }
        if (v == createFolderButton) {
            showCreateFolderDialog();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state wins over the arguments, so after recreation the dialog starts at the
        // directory last browsed rather than the original one.
        if (savedInstanceState != null) {
            initialDirectory = savedInstanceState.getString(KEY_INITIAL_DIRECTORY);
        } else if (getArguments() != null) {
            initialDirectory = getArguments().getString(KEY_INITIAL_DIRECTORY);
        }
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.directory_chooser, container, false);

        confirmButton = (Button) result.findViewById(R.id.btnConfirm);
        cancelButton = (Button) result.findViewById(R.id.btnCancel);
        navUpButton = (ImageButton) result.findViewById(R.id.btnNavUp);
        createFolderButton = (ImageButton) result.findViewById(R.id.btnCreateFolder);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        navUpButton.setOnClickListener(this);
        createFolderButton.setOnClickListener(this);
        selectedFolderText = (TextView) result.findViewById(R.id.txtvSelectedFolder);
        ListView directoryList = (ListView) result.findViewById(R.id.directoryList);
        directoryList.setOnItemClickListener(new DirectoryItemClickListener(this));
        // The list must exist before the adapter is built around it, because navigateTo later
        // mutates this same instance.
        entries = new ArrayList<String>();
		
		/* basic adapter - just show String objects in a list */
        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, entries);

        directoryList.setAdapter(adapter);
        // For example, a stored path that was deleted or made read-only makes the dialog open at
        // the external storage root instead.
        navigateTo((initialDirectory != null && isWritableDirectory(new File(initialDirectory))) ? new File(
                initialDirectory) : Environment.getExternalStorageDirectory());
        return result;
    }

    /**
     * Stops file events while the dialog is paused; onResume restarts the same observer.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (observer != null) {
            observer.stopWatching();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (observer != null) {
            observer.startWatching();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the starting-directory key, so onCreate picks this path up again as the initial
        // directory.
        if (currentDirectory != null) {
            outState.putString(KEY_INITIAL_DIRECTORY, currentDirectory.getAbsolutePath());
        }
    }
}
