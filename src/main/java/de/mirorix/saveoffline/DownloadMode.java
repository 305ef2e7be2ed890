/*
 * Names what a save-offline run fetches; the launcher sends DOWNLOAD_CONTENT.
 */
package de.mirorix.saveoffline;

public enum DownloadMode {
	DOWNLOAD_MAP, DOWNLOAD_CONTENT
}
