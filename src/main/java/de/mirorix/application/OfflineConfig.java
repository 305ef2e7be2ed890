package de.mirorix.application;

/**
 * What the app allows for offline use (OfflineFeatures reads it from the resources).
 */
public interface OfflineConfig {

    boolean isDownloadAllowed();

    boolean isOfflineFunctionalityIncluded();

    boolean isLimitedOfflineFunctionality();

    long getMaxOfflineStorageBytes();

    long getMinOfflineStorageBytes();

    boolean isMultipleOfflineMapDirectoriesAllowed();

    boolean isSwissTopoOfflineSavingEnabled();

    boolean isSwissTopoOfflineDualDownloadMode();
}
