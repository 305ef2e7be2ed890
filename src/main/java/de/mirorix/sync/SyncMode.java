package de.mirorix.sync;

/**
 * All different modes for synchronisation
 */
public enum SyncMode {
	/**
	 * Synchronize from the device to the cloud
	 */
	LOCAL_TO_WEB,
	/**
	 * Synchronize from the cloud to the device
	 */
	WEB_TO_LOCAL,
	/**
	 * Synchronize in both directions
	 */
	ALL
}
