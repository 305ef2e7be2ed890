/*
 * Receives a status line, plus title, message, byte total and progress updates.
 */
package de.mirorix.saveoffline;

public interface OfflineProgressListener {

	void onStatus(String status);

	void onProgress(String title, String message, long totalBytes, float progress);

}
