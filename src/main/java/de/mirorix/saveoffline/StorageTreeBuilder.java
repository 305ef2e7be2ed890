package de.mirorix.saveoffline;

import android.content.Context;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.application.AppConfig2;
import de.mirorix.application.OfflineConfig;
import de.mirorix.application.Services;
import de.mirorix.bundles.MenuTree;

import java.util.List;

/**
 * The Class StorageTreeBuilder.
 */
public class StorageTreeBuilder {
    /**
     * Like StorageMenuBuilder but without check marks and without a -4 entry, and it queries
     * storage through OfflineStorageManager.
     */
    private OfflineStorageManager storage;
    private OfflineConfig settings;

    /**
     * Instantiates a new storage tree builder.
     */
    public StorageTreeBuilder(Context context) {
        this.context = context;
        this.storage = OfflineStorageManager.getInstance();
        settings = AppConfig2.getOptionsProvider();
    }

    /**
     * Checks if is external available.
     *
     * @return true, if is external available
     */
    public boolean isExternalAvailable() {
        return storage.hasExternalStorage();
    }

    /**
     * Apply the storage selection made in the menu tree.
     *
     * @param entry The current menu entry.
     * @return true, if selection was finished
     */
    public boolean applySelection(MenuTree entry) {
        // Same id mapping as StorageMenuBuilder. buildStorageMenu here never creates -4, so false
        // comes only from entries built elsewhere.
        boolean valid = true;

        switch (entry.getItemId()) {
            case -1:
                Services.getOfflineStoragePreferences().setUseManualDirectory(false);
                Services.getOfflineStoragePreferences().setUseAdditionalSd(false);
                break;
            case -2:
                Services.getOfflineStoragePreferences().setUseManualDirectory(false);
                Services.getOfflineStoragePreferences().setUseAdditionalSd(true);
                break;
            case -3:
                Services.getOfflineStoragePreferences().setUseManualDirectory(true);
                break;
            case -4:
                valid = false;
                break;
            default:
                Services.getOfflineStoragePreferences().addManualDirectory(entry.getTitle());
                break;
        }
        return valid;
    }

    private Context context;

    /**
     * Gets the storage menu tree.
     *
     * @return the storage menu tree
     */
    public MenuTree buildStorageMenu() {
        // Root is titled "root", whereas StorageMenuBuilder uses a null title.
        MenuTree root = new MenuTree("root", 0);
        MenuTree internal = new MenuTree(context.getString(R.string.Interner_Speicher), -1);

        root.addChild(internal);

        if (isExternalAvailable()) {
            MenuTree external = new MenuTree(context.getString(R.string.Externer_Speicher), -2);

            root.addChild(external);
        }

        String custom = Services.getOfflineStoragePreferences().getManualDirectory();

        if (custom != null) {
            MenuTree customFolder = new MenuTree(custom, -3);

            root.addChild(customFolder);
        }

        // Numbered from 1 to stay clear of the negative fixed ids. The custom directory is skipped
        // so it does not appear twice.
        int index = 1;

        if (settings.isMultipleOfflineMapDirectoriesAllowed()) {
            for (String path : Services.getOfflineStoragePreferences().getRecentManualDirectories()) {
                if (custom == null || !custom.equals(path)) {
                    MenuTree available = new MenuTree(path, index++);

                    root.addChild(available);
                }
            }
        }

        return root;
    }

    /**
     * Return a list of the storage paths to present as a selection tree.
     *
     * @return The directories
     */
    public List<String> listStorageDirs() {
        return storage.getExternalDirs();
    }

    /**
     * Get the storage path label.
     *
     * @return The label of the currently active storage
     */
    public String getStorageLabel() {
        String description = null;

        if (Services.getOfflineStoragePreferences().isUseManualDirectory()) {
            description = Services.getOfflineStoragePreferences().getManualDirectory();
        } else if (Services.getOfflineStoragePreferences().isUseAdditionalSd()) {
            description = context.getString(R.string.Externer_Speicher);

            // Unlike StorageMenuBuilder, the directory name is appended whenever one is known,
            // however many secondary paths exist.
            String currentDir = Services.getOfflineStoragePreferences().getAdditionalSdDirectory();

            if (currentDir != null) {
                description = description.concat(" (" + currentDir + ")");
            }
        } else {
            description = context.getString(R.string.Interner_Speicher);
        }
        return description;
    }
}
