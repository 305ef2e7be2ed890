/*
 * Builds the storage selection menu as a MenuTree and applies a chosen entry to the offline
 * storage preferences. Item ids encode the choice: -1 is internal storage, -2 external storage, -3
 * the current manual directory, -4 the entry to add or change a directory, and ids from 1 upward
 * are recently used manual directories. selectStorage applies an entry and, when it counts as a
 * selection, reinitializes the image cache and opens and upgrades the offline database. The
 * remaining methods report the active location, its label, its directory and a size tree for it.
 */
package de.mirorix.saveoffline;

import android.content.Context;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.application.AppConfig2;
import de.mirorix.application.OfflineConfig;
import de.mirorix.application.Services;
import de.mirorix.bundles.MenuTree;
import de.mirorix.images.ImageLoaderManager;

import java.io.File;
import java.util.List;
import java.util.Set;

public class StorageMenuBuilder {
    private Context context;
    private OfflineConfig settings;

    public StorageMenuBuilder(Context context) {
        this.context = context;
        settings = AppConfig2.getOptionsProvider();
    }

    /**
     * Returns false only for -4, which leaves the preferences untouched so that selectStorage does
     * nothing. -3 changes only the manual flag and leaves the SD flag as it was.
     */
    private boolean applySelection(MenuTree entry) {
        boolean valid = true;

        switch (entry.getItemId()) {
            case -4:
                valid = false;

                break;
            case -3:
                Services.getOfflineStoragePreferences().setUseManualDirectory(true);

                break;
            case -2:
                Services.getOfflineStoragePreferences().setUseManualDirectory(false);
                Services.getOfflineStoragePreferences().setUseAdditionalSd(true);

                break;
            case -1:
                Services.getOfflineStoragePreferences().setUseManualDirectory(false);
                Services.getOfflineStoragePreferences().setUseAdditionalSd(false);

                break;
            // Any other id, including the recent directory entries numbered from 1, adds that
            // entry's title as a manual directory.
            default:
                Services.getOfflineStoragePreferences().addManualDirectory(entry.getTitle());

                break;
        }
        return valid;
    }

    public boolean isExternalAvailable() {
        return StorageUtils.hasMultipleExternalDirs(context);
    }

    /**
     * With limited offline functionality, getMaxOfflineStorageBytes serves as the limit and getMinOfflineStorageBytes as the allowed
     * overshoot. Example: limit 1000, used 800, next 300 gives remaining -100, which is refused
     * only if the minimum is at most 100. Being over the limit already refuses. Without
     * the limitation this always returns true.
     */
    public boolean hasSpaceFor(long nextSize) {
        if (settings.isLimitedOfflineFunctionality()) {
            FileTree stats = getStorageStats();
            // Current usage is the size of the whole offline directory tree, measured on each call
            // without a listener.
            long currentSize = stats.computeSize((SizeListener) null);
            long available = settings.getMaxOfflineStorageBytes() - currentSize;

            if (available < 0) {
                return false;
            }
            long remaining = available - nextSize;

            // A request can still pass at exactly the limit. With limit 1000, used 1000, next 50
            // and minimum 100, remaining is -50, which is above -100, so it is allowed.
            if (remaining <= -settings.getMinOfflineStorageBytes()) {
                return false;
            }
        }
        return true;
    }

    public boolean selectStorage(MenuTree entry) {
        if (applySelection(entry)) {
            ImageLoaderManager.initializeCache(context);

            OfflineDatabase offlineDb = OfflineDatabase.openDatabase();
            offlineDb.upgradeIfNeeded();

            return true;
        }
        return false;
    }

    public MenuTree buildStorageMenu() {
        MenuTree root = new MenuTree(null, 0);
        MenuTree internal = new MenuTree(context.getString(R.string.Interner_Speicher), -1);

        internal.setCheckable(true);
        // Internal is checked only when neither external storage nor a manual directory is in use.
        internal.setChecked(!Services.getOfflineStoragePreferences().isUseAdditionalSd() && !Services.getOfflineStoragePreferences().isUseManualDirectory());
        root.addChild(internal);

        if (isExternalAvailable()) {
            MenuTree external = new MenuTree(context.getString(R.string.Externer_Speicher), -2);

            external.setCheckable(true);
            external.setChecked(Services.getOfflineStoragePreferences().isUseAdditionalSd());
            root.addChild(external);
        }

        String custom = Services.getOfflineStoragePreferences().getManualDirectory();

        if (custom != null) {
            MenuTree customFolder = new MenuTree(custom, -3);

            customFolder.setCheckable(true);
            customFolder.setChecked(Services.getOfflineStoragePreferences().isUseManualDirectory());
            root.addChild(customFolder);
        }

        int index = 1;
        Set<String> availableDirs = Services.getOfflineStoragePreferences().getRecentManualDirectories();

        if (settings.isMultipleOfflineMapDirectoriesAllowed()) {
            for (String path : availableDirs) {
                // Recent directories skip the currently configured one and are numbered from 1 in
                // the set's iteration order.
                if (custom == null || !custom.equals(path)) {
                    MenuTree available = new MenuTree(path, index++);

                    available.setCheckable(true);
                    available.setChecked(false);
                    root.addChild(available);
                }
            }
        }

        // The trailing -4 entry reads as adding a directory when several directories are allowed
        // or none is recorded yet. Otherwise it reads as choosing another directory.
        if (settings.isMultipleOfflineMapDirectoriesAllowed() || availableDirs.size() == 0) {
            MenuTree addCustom = new MenuTree(context.getString(R.string.Verzeichnis_hinzufuegen) + " ...", -4);

            addCustom.setCheckable(false);
            root.addChild(addCustom);
        } else {
            MenuTree customCustom = new MenuTree(context.getString(R.string.Anderes_Verzeichnis) + " ...", -4);

            customCustom.setCheckable(false);
            root.addChild(customCustom);
        }
        return root;
    }

    public List<String> listStorageDirs() {
        return StorageUtils.getSecondaryStoragePaths(context);
    }

    public String getStorageLabel() {
        String description = null;

        if (Services.getOfflineStoragePreferences().isUseManualDirectory()) {
            description = Services.getOfflineStoragePreferences().getManualDirectory();
        } else if (Services.getOfflineStoragePreferences().isUseAdditionalSd()) {
            description = context.getString(R.string.Externer_Speicher);

            // The current storage path is appended only when more than one secondary storage path
            // exists.
            if (StorageUtils.getSecondaryStoragePaths(context).size() > 1) {
                String currentDir = StorageUtils.getStoragePath(StorageUtils.getOfflineDir(context));

                if (currentDir != null) {
                    description = description.concat(" (" + currentDir + ")");
                }
            }
        } else {
            description = context.getString(R.string.Interner_Speicher);
        }
        return description;
    }

    public File getStorageDir() {
        return StorageUtils.getOfflineDir(context);
    }

    public FileTree getStorageStats() {
        // A new FileTree is created on every call.
        return new FileTree(StorageUtils.getOfflineDir(context));
    }
}
