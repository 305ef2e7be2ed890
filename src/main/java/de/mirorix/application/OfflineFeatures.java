/*
 * Reports offline-related configuration. This covers whether a download may start given the
 * offline-mode setting and the network state, whether offline features are included, storage
 * limits, and SwissTopo offline options. Resource-backed flags are read once and cached in
 * nullable Boolean fields. Download permission is recomputed on every call.
 */
package de.mirorix.application;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.util.NetworkUtils;

/**
 * Konfiguration einer App über Resources.
 */
public class OfflineFeatures extends ResourceHelper implements OfflineConfig {
    private Boolean includeOfflineFunctionality = null;
    private Boolean limitedOfflineFunctionality = null;
    private Boolean multipleMapDirectories = null;
    private Boolean swissTopoOfflineSaving = null;
    private Boolean swissTopoDualDownloadMode = null;

    ///////// Public Configuration-Methods /////////////////////////////////////////////////////////

    @Override
    public boolean isDownloadAllowed() {
        boolean result = true;
        // With offline mode on, a download requires Wi-Fi; otherwise any connected or connecting
        // network is enough. Example: offline mode on with mobile data only gives false.
        if (Services.getViewPreferences().isOfflineModeEnabled()) {
            if (!NetworkUtils.isWifi()) {
                result = false;
            }
        } else if (!NetworkUtils.isConnectedOrConnecting()) {
            result = false;
        }
        return result;
    }

    @Override
    public boolean isOfflineFunctionalityIncluded() {
        if (includeOfflineFunctionality == null) {
            includeOfflineFunctionality = getBoolean(R.bool.include_offline_functionality);
        }
        // Limited offline mode also counts as included, so an include resource of false with the
        // limited resource true returns true.
        return includeOfflineFunctionality || isLimitedOfflineFunctionality();
    }

    @Override
    public boolean isLimitedOfflineFunctionality() {
        if (limitedOfflineFunctionality == null) {
            limitedOfflineFunctionality = getBoolean(R.bool.limited_offline_functionality);
        }
        return limitedOfflineFunctionality;
    }

    @Override
    public long getMaxOfflineStorageBytes() {
        // 500 × 1024 × 1024 = 524,288,000 bytes. It is computed in int, which it fits, and then
        // widened to long.
        return 500 * 1024 * 1024;   // auf 500MB begrenzt
    }

    @Override
    public long getMinOfflineStorageBytes() {
        // 100 × 1024 × 1024 = 104,857,600 bytes.
        return 100 * 1024 * 1024;
    }

    @Override
    public boolean isMultipleOfflineMapDirectoriesAllowed() {
        if (multipleMapDirectories == null) {
            multipleMapDirectories = getBoolean(R.bool.allow_multiple_offline_map_directories);
        }
        return multipleMapDirectories;
    }

    @Override
    public boolean isSwissTopoOfflineSavingEnabled() {
        if (swissTopoOfflineSaving == null) {
            swissTopoOfflineSaving = getBoolean(R.bool.EnableSwissTopoOfflineSaving);
        }
        return swissTopoOfflineSaving;
    }

    @Override
    public boolean isSwissTopoOfflineDualDownloadMode() {
        if (swissTopoDualDownloadMode == null) {
            swissTopoDualDownloadMode = getBoolean(R.bool.SwissTopoOfflineDualDownloadMode);
        }
        return swissTopoDualDownloadMode;
    }
}
